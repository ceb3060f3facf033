package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's home page (op=fs), where a sign-in lands: the signed-in user's name, the reports
 * and entries the user may open, and a sign-out link. Without a sign-in it sends to the sign-in page.
 */
public class FSHomeService extends AbstractFSAuthService {

    @Override
    public String actionOP() {
        return "fs";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("servletURL", WebUtils.createServletURL(req));
        map.put("title", CodeUtils.htmlEncode(FSConfig.getProviderInstance().getSystemAttr().getLoginTitle4FS()));
        map.put("username", CodeUtils.htmlEncode(getUserShowName(req)));
        map.put("reports", toList(FSEntryGetUserReportsAction.getUserReports(ServiceUtils.getCurrentUserID(req), "cpt,frm")));
        map.put("entries", toList(EntryManager.createTree(BaseEntry.ROOT_ID)));
        WebUtils.writeOutTemplate("/com/fr/fs/web/platform/html/home.html", res, map);
    }

    /**
     * The tree's nodes as a nested HTML list of their texts.
     */
    private static String toList(JSONArray nodes) {
        StringBuilder html = new StringBuilder("<ul>");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            html.append("<li>").append(CodeUtils.htmlEncode(node.optString("text")));
            JSONArray children = node.optJSONArray("ChildNodes");
            if (children != null && children.length() > 0) {
                html.append(toList(children));
            }
            html.append("</li>");
        }
        return html.append("</ul>").toString();
    }
}

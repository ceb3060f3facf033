/*
 * Replaces the current user's saved groups for the request's template id with the "tpgroup"
 * parameter. A new record is created when none exists yet. It replies with a success status.
 */
package com.fr.fs.web.service.favoriteparams;

import com.fr.fs.base.entity.FavoriteParams;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FavoriteParamsDao;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the signed-in user's favourite parameter groups of the template "templateid": "tpgroup",
 * a JSON array of {name, type, data}, in place of those kept before.
 */
public class SaveFavoriteParamsAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "save_favorite_params";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String templateID = WebUtils.getHTTPRequestParameter(req, "templateid");
        String userName = UserControl.getInstance().getUser(ServiceUtils.getCurrentUserID(req)).getUsername();
        // Parsing and re-serialising rejects anything that is not a JSON array before any record
        // is read or written.
        String tpgroup = new JSONArray(WebUtils.getHTTPRequestParameter(req, "tpgroup")).toString();
        FavoriteParams favoriteParams = FavoriteParamsDao.getInstance().findByTemplateIdAndUsername(templateID, userName);
        // The whole array replaces the old one, including recommended entries that
        // FavoriteParamsJob added earlier.
        if (favoriteParams == null) {
            favoriteParams = new FavoriteParams(templateID, userName, tpgroup);
        } else {
            favoriteParams.setTpgroup(tpgroup);
        }
        FavoriteParamsDao.getInstance().saveOrUpdate(favoriteParams);
        // Reached only when saving did not throw; any failure above propagates instead of printing
        // a status.
        WebUtils.printAsJSON(res, JSONObject.create().put("status", "success"));
    }
}

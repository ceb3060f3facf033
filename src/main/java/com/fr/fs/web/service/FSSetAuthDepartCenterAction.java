/*
 * Answers the addresses the department center loads its four lists from, built from the current
 * servlet address.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The addresses of the department, post, employee and role lists.
 */
public class FSSetAuthDepartCenterAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "depart_center";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The addresses share the servlet URL with op=fs_set and an empty cmd, so appending
        // get_all_post, for example, gives the full address of that listing.
        String base = WebUtils.createServletURL(req) + "?op=fs_set&cmd=";
        WebUtils.printAsJSON(res, JSONObject.create().put("depart", base + "get_all_depart").put("post", base + "get_all_post")
                .put("employee", base + "get_all_employee").put("role", base + "get_all_company_role"));
    }
}

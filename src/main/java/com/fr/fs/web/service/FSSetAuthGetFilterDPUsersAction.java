/*
 * Answers users, posts and departments that match one keyword, in three separate lists.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Those that hold the "keyword", as {"users": [...], "posts": [...], "departs": [...]}.
 */
public class FSSetAuthGetFilterDPUsersAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_filter_dp_users";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        // The same keyword goes to each of the three lookups on its own; users pass the same -1 as
        // get_all_user, while get_all_post and get_all_depart pass null where the keyword goes
        // here.
        WebUtils.printAsJSON(res, JSONObject.create().put("users", FSSetAuthUtils.filterUsers(keyword, -1))
                .put("posts", FSSetAuthUtils.posts(keyword)).put("departs", FSSetAuthUtils.departments(keyword)));
    }
}

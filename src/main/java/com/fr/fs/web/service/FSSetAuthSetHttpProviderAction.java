/*
 * Stores the provider url in the fsset settings when the url parameter is present. It then adds or
 * updates each entry of the users JSON array by user name and adds that user to each named custom
 * role, with every role id taken from addCustomRole. The answer carries the number of entries
 * handled as count.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Collections;

/**
 * Stores the provider's "url" where given, and adds or updates the
 * "users", a JSON array of {"username", "realname", "email", "mobile", "roles": [custom role names]}.
 */
public class FSSetAuthSetHttpProviderAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "set_http_provider";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String url = WebUtils.getHTTPRequestParameter(req, "url");
        // Only a null value is skipped, so an empty url parameter is still written to the
        // settings.
        if (url != null) {
            FSSetAuthUtils.setSettingValues("httpProvider", Collections.singleton(url));
        }
        String text = WebUtils.getHTTPRequestParameter(req, "users");
        // A blank or missing users parameter gives an empty array, so the loop does nothing and
        // the answer's count is 0.
        JSONArray users = StringUtils.isBlank(text) ? new JSONArray() : new JSONArray(text);
        for (int i = 0; i < users.length(); i++) {
            JSONObject jo = users.getJSONObject(i);
            // An id above 0 means a user with that name exists and is updated. Otherwise a new
            // User is built from the name with null as its second argument.
            long id = UserControl.getInstance().getUser(jo.getString("username"));
            User user = id > 0 ? UserControl.getInstance().getUser(id) : new User(jo.getString("username"), null);
            // optString falls back to the current value, so a field left out of the entry keeps
            // what the stored user had, or what the new User started with.
            user.setRealname(jo.optString("realname", user.getRealname()));
            user.setEmail(jo.optString("email", user.getEmail()));
            user.setMobile(jo.optString("mobile", user.getMobile()));
            // The id returned by saveUser is used below, because a new user had no id before it
            // was saved.
            id = UserControl.getInstance().saveUser(user);
            JSONArray roles = jo.optJSONArray("roles");
            // Each role name goes to addCustomRole with a null second argument, and the id it
            // returns is the role the user is added to.
            for (int j = 0; roles != null && j < roles.length(); j++) {
                CustomRoleControl.getInstance().addUserToCustomRole(CustomRoleControl.getInstance().addCustomRole(roles.getString(j), null), id);
            }
        }
        FSSetAuthUtils.success(res, JSONObject.create().put("count", users.length()));
    }
}

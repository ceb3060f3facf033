/*
 * Loads one post by the id parameter and answers with its own JSON plus the company roles tied to
 * it. It answers with a fail status when the post does not exist.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The post of "id" with its company "roles", one for each department holding it.
 */
public class FSSetAuthGetSepcialPostAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_sepcial_post";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "id");
        // The post is loaded first, so a missing post answers fail before any role lookup.
        Post post = UserControl.getInstance().createSession().load(Post.class, id);
        if (post == null) {
            FSSetAuthUtils.fail(res, "No such post");
            return;
        }
        // getCompanyRoles gets null for its first argument and this post id for its second.
        // companyRoles is given false, so the roles come without their users.
        WebUtils.printAsJSON(res, post.createJSONConfig().put("roles",
                FSSetAuthUtils.companyRoles(CompanyRoleControl.getInstance().getCompanyRoles(null, id), false)));
    }
}

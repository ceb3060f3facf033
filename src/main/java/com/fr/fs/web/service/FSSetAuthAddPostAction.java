/*
 * Handles add_post by checking the name against blank input and against other posts, then saving a
 * new post or the edited one and answering its id.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * Adds a post of "name" and "description", or updates the post of "id". Answers the id.
 */
public class FSSetAuthAddPostAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_post";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "id");
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        DataAccessObjectSession session = UserControl.getInstance().createSession();
        // At most one post with the same name is fetched, since the only question is whether some
        // post already holds it.
        List<Post> same = session.listByFieldValue(Post.class, "name", name, 1);
        // A match passes only when it is the post being edited: saving post 3 under its own name
        // passes, while any other request id with a match on post 3 fails.
        if (StringUtils.isBlank(name) || (!same.isEmpty() && same.get(0).getId() != id)) {
            FSSetAuthUtils.fail(res, "A post needs a name that no other post has");
            return;
        }
        Post post = new Post(id, name, WebUtils.getHTTPRequestParameter(req, "description"));
        session.saveOrUpdate(post);
        FSSetAuthUtils.success(res, JSONObject.create().put("id", post.getId()));
    }
}

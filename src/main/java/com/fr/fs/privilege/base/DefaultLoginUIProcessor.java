/*
 * Gives the platform's own sign-in page as a shared singleton: its query string, which does not
 * depend on the request, and a redirect that sends the browser there.
 */
package com.fr.fs.privilege.base;

import com.fr.fs.fun.LoginUIProcessor;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * The platform's own sign-in page, op=fs_load&amp;cmd=fs_signin.
 */
public class DefaultLoginUIProcessor implements LoginUIProcessor {
    private static final DefaultLoginUIProcessor INSTANCE = new DefaultLoginUIProcessor();

    public static DefaultLoginUIProcessor getInstance() {
        return INSTANCE;
    }

    @Override
    public String loginFace(HttpServletRequest req) {
        return "op=fs_load&cmd=fs_signin";
    }

    @Override
    public String scaleCoverForLoginUI() {
        return "";
    }

    /**
     * Sends the browser to this sign-in page.
     */
    public void sendRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Example: a servlet URL of S gives the location S?op=fs_load&cmd=fs_signin; loginFace
        // returns the query without "?", so it is added here.
        res.sendRedirect(WebUtils.createServletURL(req) + "?" + loginFace(req));
    }
}

package com.fr.fs.fun;

import javax.servlet.http.HttpServletRequest;

/**
 * Draws a sign-in page.
 */
public interface LoginUIProcessor {

    /**
     * The query string (without "?") of the sign-in page.
     */
    String loginFace(HttpServletRequest req);

    /**
     * The resource path of the picture shown for this page among the sign-in pages.
     */
    String scaleCoverForLoginUI();
}

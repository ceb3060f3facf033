/*
 * Carries the user of one sign-in attempt, and writes or clears the three sign-in cookies on the
 * response. Every cookie is built by the same helper, so all share path, flag and lifetime rules.
 * The remember flag decides whether the password and remember cookies persist or expire at once.
 */
package com.fr.fs.base.entity;

import com.fr.stable.CodeUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.Serializable;

/**
 * The user of a sign-in: id, name, the password given, and whether the browser keeps them.
 */
public class UserInfo implements Serializable {
    public static final String COOKIE_USERNAME = "fr_username";
    public static final String COOKIE_PASSWORD = "fr_password";
    public static final String COOKIE_REMEMBER = "fr_remember";
    /**
     * Gives the cookie lifetime in seconds: 14 × 24 × 3600 = 1,209,600, which is fourteen days.
     */
    private static final int REMEMBER_AGE = 14 * 24 * 3600;

    private long id = -1;
    private String username;
    private String password;
    private boolean remember;

    public UserInfo() {
    }

    public UserInfo(String username, String password, boolean remember) {
        this.username = username;
        this.password = password;
        this.remember = remember;
    }

    public UserInfo(long id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Writes the name cookie; the password cookies too when the sign-in is remembered, and drops
     * them when it is not.
     */
    public void dealBrowserCookies(HttpServletResponse res, HttpSession session) {
        res.addCookie(cookie(COOKIE_USERNAME, CodeUtils.cjkEncode(username), REMEMBER_AGE));
        // A max age of 0 makes the browser delete the cookie. So when remember is false, any
        // earlier password and remember cookies are dropped, while the name cookie still lasts
        // fourteen days.
        int age = remember ? REMEMBER_AGE : 0;
        res.addCookie(cookie(COOKIE_PASSWORD, remember ? CodeUtils.cjkEncode(password) : "", age));
        res.addCookie(cookie(COOKIE_REMEMBER, String.valueOf(remember), age));
    }

    /**
     * Drops the sign-in cookies.
     */
    public void removeCookies(HttpServletResponse res) {
        for (String name : new String[]{COOKIE_USERNAME, COOKIE_PASSWORD, COOKIE_REMEMBER}) {
            res.addCookie(cookie(name, "", 0));
        }
    }

    private static Cookie cookie(String name, String value, int age) {
        Cookie cookie = new Cookie(name, value);
        cookie.setMaxAge(age);
        cookie.setPath("/");
        // Path "/" makes the cookies apply across the whole site, and HttpOnly keeps them out of
        // reach of page scripts.
        cookie.setHttpOnly(true);
        return cookie;
    }
}

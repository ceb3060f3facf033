package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the requests whose cmd equals {@link #getCMD()}.
 */
public interface RequestCMDReceiver {

    String getCMD();

    void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}

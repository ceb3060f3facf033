package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that works on a report session: it is handed the request's sessionID.
 */
public abstract class NoOPService implements Service {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        process(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}

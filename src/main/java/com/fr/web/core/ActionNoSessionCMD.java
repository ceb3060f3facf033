package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action that answers one cmd; it overrides whichever form of actionCMD it needs.
 */
public abstract class ActionNoSessionCMD implements RequestCMDReceiver {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        actionCMD(req, res);
    }
}

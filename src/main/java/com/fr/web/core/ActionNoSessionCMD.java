package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action that answers one cmd; it overrides whichever form of actionCMD it needs.
 */
public abstract class ActionNoSessionCMD implements RequestCMDReceiver {

    /**
     * The layer of the action among those that answer the same cmd.
     */
    public int layerIndex() {
        return 0;
    }

    /**
     * Whether the request may reach this action; the dispatcher refuses it otherwise.
     */
    public boolean loginValidate(HttpServletRequest req) {
        return true;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        actionCMD(req, res);
    }
}

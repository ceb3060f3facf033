package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request to the action or receiver whose getCMD() equals the request's cmd.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res,
                                                   RequestCMDReceiver[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        RequestCMDReceiver action = find(actions, cmd);
        if (action == null) {
            unknownCMD(res, cmd);
        } else if (action instanceof ActionNoSessionCMD && !((ActionNoSessionCMD) action).loginValidate(req)) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "Not permitted: " + cmd);
        } else {
            action.actionCMD(req, res);
        }
    }

    /**
     * The request's own cmd picks the receiver; the given value (the session id of a report service, or
     * the cmd) is handed on to it.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        RequestCMDReceiver[] receivers) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        RequestCMDReceiver receiver = find(receivers, cmd);
        if (receiver == null) {
            unknownCMD(res, cmd);
        } else {
            receiver.actionCMD(req, res, sessionID);
        }
    }

    /**
     * As dealForActionCMD, but a request without cmd goes to the receiver of defaultCmd.
     */
    public static void dealForActionDefaultCmd(HttpServletRequest req, HttpServletResponse res, String cmd,
                                               RequestCMDReceiver[] receivers, String defaultCmd) throws Exception {
        String realCmd = cmd == null || cmd.length() == 0 ? defaultCmd : cmd;
        RequestCMDReceiver receiver = find(receivers, realCmd);
        if (receiver == null) {
            unknownCMD(res, realCmd);
        } else {
            receiver.actionCMD(req, res, realCmd);
        }
    }

    /**
     * The receiver of that cmd; else one that names no cmd of its own, which takes any.
     */
    private static RequestCMDReceiver find(RequestCMDReceiver[] receivers, String cmd) {
        if (cmd == null) {
            return null;
        }
        RequestCMDReceiver fallback = null;
        for (RequestCMDReceiver receiver : receivers) {
            if (cmd.equals(receiver.getCMD())) {
                return receiver;
            }
            if (receiver.getCMD() == null) {
                fallback = receiver;
            }
        }
        return fallback;
    }

    private static void unknownCMD(HttpServletResponse res, String cmd) throws Exception {
        res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
    }
}

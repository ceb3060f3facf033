/*
 * Web service for the op fs_monitor that routes each request to one of its command actions.
 * process first initializes platform data and asks for the platform authorization vote; when the
 * vote refuses, the vote itself acts on the request and response and nothing is dispatched.
 * Otherwise the request and the action list go to WebActionsDispatcher.
 */
package com.fr.fs.systemmonitor.service;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.fs.web.service.FSGetFunctionsMessageAction;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMonitorService extends AbstractFSAuthService {
    /**
     * One instance of each action is created with the service and serves every request routed
     * through it, so instance fields of an action are shared between requests.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSManagerModuleGetFuncProcessAction(),
            new FSManagerModuleGetUsageDetailAction(),
            new ServerConfigGetLogCleanConfigAction(),
            new ServerConfigGetLogInfoAction(),
            new ServerConfigSetLogAttrAction(),
            new ServerConfigSetLogCleanConfigAction(),
            new ServerConfigGetLogAttrAction(),
            new FSGetFunctionsMessageAction()
    };

    public String actionOP() {
        return "fs_monitor";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }

        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}

/*
 * Handles the "ah_logout" command by clearing the session's privilege information through
 * PrivilegeManager and then calling the signOut hook. The constructor registers a listener for
 * plugin BeforeStop events, limited to plugins that contribute BuiltInParametersProvider. That
 * listener walks every session tracked by PrivilegeInfoSessionMananger and has each stopping
 * provider remove its parameters, mirroring the additions LoginAction makes.
 */
package com.fr.fs.web.service;

import com.fr.general.GeneralContext;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.plugin.observer.PluginListenerScope;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.fun.BuiltInParametersProvider;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutAction extends ActionNoSessionCMD {
    public LogoutAction() {
        GeneralContext.listenPlugin(PluginEventType.BeforeStop, new PluginEventListener(PluginListenerScope.ServletContextScope) {

            public void on(PluginEvent event) {
                removeFromCurrentSessions((Set<BuiltInParametersProvider>) event.getContext().getRuntime().get(PluginModule.ExtraCore, "BuiltInParametersProvider"));
            }
        }, new PluginFilter() {

            @Override
            public boolean accept(PluginContext context) {
                return context.contain(PluginModule.ExtraCore, "BuiltInParametersProvider");
            }
        });
    }

    private static void removeFromCurrentSessions(Set<BuiltInParametersProvider> providers) {
        // Same lock as LoginAction's addition pass, so an addition and a removal over the session
        // map cannot interleave.
        synchronized (PrivilegeInfoSessionMananger.class) {
            for (BuiltInParametersProvider pro : providers) {
                for (Map.Entry<String, HttpSession> entry : PrivilegeInfoSessionMananger.getSessionMap().entrySet()) {
                    removeParamFromSession(entry.getValue(), pro);
                }
            }
        }
    }

    private static void removeParamFromSession(HttpSession session, BuiltInParametersProvider pro) {
        pro.removeBuiltInParameters(session);
    }
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(true) creates a session if none exists, so logout always has a session to
        // clear, even for a client that never logged in.
        HttpSession session = req.getSession(true);
        PrivilegeManager.logout2SessionInfo(session, res);
        // Session privilege info is already cleared when signOut runs, so subclass hooks see a
        // logged-out session.
        signOut(req,res);
    }

    /**
     *  登出时所做的其它操作
     */
    protected void signOut(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }

    @Override
    public String getCMD() {
        return "ah_logout";
    }
}

/*
 * Serves the fs_load op by dispatching requests to an array of no-session actions. The array is
 * basicActions plus three login-related actions, chosen by whether an AccessProvider matches a
 * login plugin id. The constructor computes the array once and registers two listeners that
 * recompute it. A running-state change of a plugin containing AccessProvider re-reads the
 * configured id, and a login page change passes the new id to rebuildActions. process dispatches
 * against whatever array actions holds at that moment.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.FSMonitor;
import com.fr.fs.evt.LoginChangeListener;
import com.fr.fs.fun.AccessProvider;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.web.service.ldap.FSLoadFetchLdapBaseDNsAction;
import com.fr.fs.web.service.ldap.FSLoadGetLdapAttrsAction;
import com.fr.fs.web.service.ldap.FSLoadSetLdapAttrsAction;
import com.fr.fs.web.service.verification.FSCheckNeedVerificationAction;
import com.fr.fs.web.service.verification.FSEmailOrPhoneUserAction;
import com.fr.fs.web.service.verification.FSForgetPasswordAction;
import com.fr.fs.web.service.verification.FSSendVerificationCodeAction;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginListenerScope;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录相关服务.
 *
 */
public class FSLoadService extends AbstractFSAuthService {
    /**
     * Actions present whatever the login plugin. Field initializers run before the constructor
     * body, so initLoad can already build on this array.
     */
    private ActionNoSessionCMD[] basicActions = new ActionNoSessionCMD[]{
            new FSSingleSignOnAction(), // 单点登录
            new FSSingleSignOutAction(), //单点退出

            new FSLoadGetLoginImageInfoAction(), // 得到登录背景图片id
            new FSLoadGetBGImageIDAction(),//背景图片
            new FSLoadSetLoginUrlAction(), //登录页面跳转的URL
            new FSLoadGetLoginUrlAction(), //登录页面跳转的URL
            new FSLoadGetLogoImageIDAction(),//获取logo的ID
            new FSManagerGetBannerTypeAction(),//获取banner类型
            new FSLoadSetSystemManagerPW(), // 系统管理员密码
            new FSLoadSetLoginTitleAction(), // 设置登录文本信息
            new FSLoadGetLoginTitleAction(), // 得到登录文本信息
            new FSLoadGetLoginAuthenticateTypeAction(), // 得到登录认证类型
            new FSLoadSetLoginAuthenticateTypeAction(), // 设置登录认证方式
            new FSLoadFetchLdapBaseDNsAction(), // 得到Ldap信息
            new FSLoadSetLdapAttrsAction(), // 设置Ldap属性
            new FSLoadGetLdapAttrsAction(), // 得到Ldap属性

            new FSGetLoginPluginsAction(),//添加获取多界面入口
            new FSSendVerificationCodeAction(),//发送验证码
            new FSForgetPasswordAction(),
            new FSCheckNeedVerificationAction(),
            new FSEmailOrPhoneUserAction(),
            new FSLastLoginedInfoAction(),
            new LoginAction(), new LogoutAction(), // 模板权限登录、退出
    };

    /**
     * Holds basicActions only until the constructor's refresh replaces it; afterwards it is always
     * basicActions plus three login actions.
     */
    private ActionNoSessionCMD[] actions = basicActions;

    @Override
    public String actionOP() {
        return "fs_load";
    }

    public FSLoadService() {
        // Constructing a service both fills actions and registers its own pair of listeners.
        initLoad();
    }

    /**
     * 初始化登陆服务   应该监听一下插件的变化
     */
    private void initLoad() {
        //初始化登陆actions
        refreshLoginActions();
        //刷新登陆actions代码
        GeneralContext.listenPluginRunningChanged(new PluginEventListener(PluginListenerScope.ServletContextScope) {
            @Override
            public void on(PluginEvent event) {
                // Recomputes from the configured login plugin id, since a provider may have
                // appeared or disappeared.
                refreshLoginActions();
            }
        }, new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                // Only plugins that contain AccessProvider trigger the refresh.
                return context.contain("AccessProvider");
            }
        });

        // 监听登录界面选择变化，重新设置actions
        FSMonitor.getInstance().addLoginChangeListener(new LoginChangeListener() {
            @Override
            public void change(String id) {
                // Uses the id carried by the change event rather than the stored configuration.
                rebuildActions(id);
            }
        });
    }

    /**
     * 重新构造登陆服务的actions
     *
     * @param id 插件ID
     */
    private void rebuildActions(String id) {
        // Stays false when the provider set is empty or no provider matches.
        boolean hasChanged = false;
        //获取accessProvider
        Set<AccessProvider> accessProviders = ExtraPlatformClassManager.getInstance().getArray("AccessProvider");
        for (AccessProvider accessProvider : accessProviders) {
            // The first provider whose matchPluginID equals id wins, and the loop stops there.
            if (ComparatorUtils.equals(id, accessProvider.matchPluginID())) {
                //如果有接入的插件，action是重新flushHtml，刷新用户试图，以及接收登陆信息的action
                actions = ArrayUtils.addAll(basicActions, new ActionNoSessionCMD[]{
                        accessProvider.flushHtmlAction(),
                        accessProvider.loginAction(),
                        accessProvider.logoutAction()
                });
                // With a match, the provider's flushHtml, login and logout actions follow
                // basicActions.
                hasChanged = true;
                break;
            }
        }
        // Without a match, the default sign-in, login and logout actions follow basicActions. For
        // example, an id that no provider declares yields FSLoadSignInAction, FSLoadLoginAction
        // and FSLoadLogoutAction.
        if (!hasChanged) {
            //如果没有接入的插件，构造默认的登陆actions
            actions = ArrayUtils.addAll(basicActions, new ActionNoSessionCMD[]{
                    new FSLoadSignInAction(),
                    new FSLoadLoginAction(),
                    new FSLoadLogoutAction()
            });
        }
    }


    /**
     * 刷新登录相关的actions
     */
    private void refreshLoginActions() {

        //获取accessProvider
        Set<AccessProvider> accessProviders = ExtraPlatformClassManager.getInstance().getArray("AccessProvider");

        // Same selection as rebuildActions, except the id is read from FSConfig.
        boolean hasChanged = false;
        //检查是可以匹配的插件
        String id = FSConfig.getProviderInstance().getLoginPluginId();
        for (AccessProvider accessProvider : accessProviders) {
            if (ComparatorUtils.equals(id, accessProvider.matchPluginID())) {
                //如果有接入的插件，action是重新flushHtml，刷新用户试图，以及接收登陆信息的action
                actions = ArrayUtils.addAll(basicActions, new ActionNoSessionCMD[]{
                        accessProvider.flushHtmlAction(),
                        accessProvider.loginAction(),
                        accessProvider.logoutAction()
                });
                hasChanged = true;
                break;
            }
        }
        // Default set used when the configured id matches no provider.
        if (!hasChanged) {
            //如果没有接入的插件，构造默认的登陆actions
            actions = ArrayUtils.addAll(basicActions, new ActionNoSessionCMD[]{
                    new FSLoadSignInAction(),
                    new FSLoadLoginAction(),
                    new FSLoadLogoutAction()
            });
        }
    }


    /**
     * 调用服务接口
     *
     * @param req 请求
     * @param res 响应
     * @param op  调用的op参数
     * @throws Exception 调用异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Context data is initialized before every dispatch.
        FSContext.initData();

        // actions is read at call time, so a refresh affects the requests that follow it.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }


}

/*
 * Reports SMS account state for the settings page. After a module privilege check it looks up the
 * forum username and the cloud "sms_app" URL, and lets SMSManager fill account details into the
 * reply when both are non-empty. It always adds whether SMS is open and whether the function is
 * supported. "status" carries "success", "404" when the URL is empty, or an exception message,
 * unless SMSManager has already written a status.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.sms.SMSManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.CloudCenter;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于获得SMS的基本信息：余额，是否免费，是否支持短信功能
 */
public class ServerConfigGetSMSInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "sms_config_get";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        JSONObject returnJo = JSONObject.create();

        String status = "success";
        try {
            String username = ConfigManager.getProviderInstance().getBbsUsername();
            String smsAppUrl = CloudCenter.getInstance().acquireUrlByKind("sms_app", "");
            // With an empty username nothing is added to the reply, and status stays "success".
            if (StringUtils.isNotEmpty(username)) {
                returnJo.put("username", username);
                if (StringUtils.isNotEmpty(smsAppUrl)) {
                    try {
                        SMSManager.getInstance().dealWithAccountJson(returnJo);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        returnJo.put("isSMSApplied", false);
                    }
                } else {
                    status = "404";
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Any other failure, including the lookups of username or URL, puts the exception
            // message in status.
            status = e.getMessage();
        }
        if(!returnJo.has("status")) {
            returnJo.put("status", status);
        }

        // isSMSOpen requires both the configuration switch and function support, so a switch
        // turned on without function support still reports false.
        returnJo.put("isSMSOpen", ConfigManager.getProviderInstance().isSMSOpen() && SMSManager.getInstance().isSMSFuncSupport());
        returnJo.put("isSMSFuncSupport", SMSManager.getInstance().isSMSFuncSupport());
        WebUtils.printAsJSON(res, returnJo);
    }
}

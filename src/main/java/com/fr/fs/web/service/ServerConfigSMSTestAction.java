/*
 * Handles the "sms_test" command. After the module privilege check, it asks SMSManager to send a
 * test message to the mobile parameter and reports the outcome as JSON. res_code is "success" or
 * "failed". res_detail is added only on failure, taken from the manager's "msg" field or from the
 * ApiException message.
 */
package com.fr.fs.web.service;

import com.fr.base.sms.SMSManager;
import com.fr.base.top.exception.ApiException;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 短信测试action
 * 
 * 
 */
public class ServerConfigSMSTestAction extends ActionNoSessionCMD {

    /**
     * 返回op名称
     * @return 名称
     */
	public String getCMD() {
		return "sms_test";
	}

    /**
     * 发送短信测试
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        String mobile = WebUtils.getHTTPRequestParameter(req, "mobile");
        JSONObject jsonObject = JSONObject.create();
        JSONObject detail = JSONObject.create();

        try {
            // The "status" and "msg" fields are read with optString, so a reply that lacks them
            // gives "" rather than an exception. Anything other than exactly "success" is reported
            // as failed.
            detail = SMSManager.getInstance().sendTestSMS(mobile);
            String result = detail.optString("status");
            String resultDetail = detail.optString("msg");

            if (ComparatorUtils.equals("success", result)) {
                jsonObject.put("res_code", result);
            } else {
                jsonObject.put("res_code", "failed");
                jsonObject.put("res_detail", resultDetail);
            }
        } catch (ApiException e) {
            jsonObject.put("res_code","failed");
            jsonObject.put("res_detail", e.getMessage());
        }

        WebUtils.printAsJSON(res, jsonObject);
    }
}

/*
 * Saves the SMS on/off switch for "sms_config_set" and returns a JSON status. The switch is stored
 * and written out first. When it is turned on and a forum user name is configured, the name goes
 * into the reply. If the cloud centre also yields an SMS app URL, the same reply object is passed
 * to SMSManager.dealWithAccountJson. isSMSFuncSupport is always appended before printing.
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
 * 保存短信配置信息的后台action
 * 
 * 
 */
public class ServerConfigSetSMSInfoAction extends ActionNoSessionCMD {

    /**
     * 返回op名称
     * @return 名称
     */
	public String getCMD() {
		return "sms_config_set";
	}

    /**
     * 保存短信信息
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        String resultMsg = "success";
        JSONObject jo = JSONObject.create();
        
        try {
        	boolean isSMSOpen = WebUtils.getHTTPRequestBoolParameter(req, "isSMSOpen");
           	ConfigManager.getProviderInstance().setSMSOpen(isSMSOpen);
        	// writeResource runs right after setSMSOpen, so the switch is saved even if the later
        	// account steps throw.
        	ConfigManager.getProviderInstance().writeResource();
    		
        	//启用短信
        	if(isSMSOpen) {
	    		String userName = ConfigManager.getProviderInstance().getBbsUsername(); 
	    		// With no user name, the reply gets only isSMSOpen here and its status stays
	    		// "success".
	    		if(StringUtils.isNotEmpty(userName)) {
	    			jo.put("username", userName);
	    			String url = CloudCenter.getInstance().acquireUrlByKind("sms_app",StringUtils.EMPTY);
	    			if(StringUtils.isNotEmpty(url)) {
	    				SMSManager.getInstance().dealWithAccountJson(jo);
	    			} else {
	    				// A "404" status marks that no SMS app URL was returned.
	    				resultMsg = "404";
	    			}
	    		}
	    		
        		// The flag is read back from the configuration rather than echoing the request
        		// value.
        		jo.put("isSMSOpen", ConfigManager.getProviderInstance().isSMSOpen());
        	}  
        	
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            resultMsg = e.getMessage();
        }
        
        //没记录才往里存
        if(!jo.has("status")){
        	jo.put("status", resultMsg);
        }
			
		// Added on every path, including after an exception.
		jo.put("isSMSFuncSupport", SMSManager.getInstance().isSMSFuncSupport());

        WebUtils.printAsJSON(res, jo);
    }
}

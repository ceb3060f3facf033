/*
 * Saves basic server settings for the "sc_basic_set" command and reports the outcome as JSON.
 * After the privilege check, actionCMD writes the charset, servlet mapping, gzip flag and
 * license-lock flag straight from request parameters. It turns the resource server on only if
 * validResServerPath confirms that the given path answers with the local build number or the
 * test-version marker. validResServerPath is public and static, so other code can call it.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置基本信息
 */
public class ServerConfigSetBasicAttrAction extends ActionNoSessionCMD {
	
	/**
	 * Timeout in milliseconds, five seconds, passed to the HttpClient that probes the resource
	 * server.
	 */
	private static final int RES_SERVER_VALID_TIMEOUT = 5 * 1000;

    public String getCMD() {
        return "sc_basic_set";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject result = JSONObject.create();
        // "success" is set first and stays even when an "error" key is added later, so callers
        // must look for "error" to detect failure.
        result.put("success", "success");
        try {
            ConfigManager.getProviderInstance().setServerCharset(WebUtils.getHTTPRequestParameter(req, "serverCharSet"));
            ConfigManager.getProviderInstance().setServletMapping(WebUtils.getHTTPRequestParameter(req, "serverletMapping"));
            // Boolean.valueOf(String) is true only for "true" in any letter case; a missing or
            // other value gives false.
            ConfigManager.getProviderInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
            ConfigManager.getProviderInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
            boolean isUseResServer = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isUseResServer"));
            String serverPath = WebUtils.getHTTPRequestParameter(req,"resServerPath");
            if (isUseResServer) {
            	// When validation fails, the previous resource server settings are left as they
            	// were and validResServer false tells the client why.
            	if (validResServerPath(serverPath)) {
            		ConfigManager.getProviderInstance().setUseResServer(true);
            		// The path is read from the request again; it is the same value that was
            		// validated as serverPath.
            		ConfigManager.getProviderInstance().setResServerPath(WebUtils.getHTTPRequestParameter(req,"resServerPath"));
                    result.put("validResServer", true);
                } else {
                    result.put("validResServer", false);
                }
            } else {
                ConfigManager.getProviderInstance().setUseResServer(false);
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result.put("error", e.getMessage());
        }

        result.write(pw);
        pw.flush();
        pw.close();
    }

	/**
	 * 判断远程资源服务器是否有效.
	 * @param miniServerPath 远程服务器的地址.
	 * @return 是否有效.
	 */
	public static boolean validResServerPath(String miniServerPath) {
		// The probe URL is the given path with "?op=jarversion" appended, so a path ending in
		// ReportServer becomes ReportServer?op=jarversion.
		String opValidResServer = "?op=jarversion";
		String buildNo = GeneralUtils.readBuildNO();
		String result = null;
		try {
			HttpClient clientValidResServer = new HttpClient(miniServerPath+opValidResServer);
			clientValidResServer.setTimeout(RES_SERVER_VALID_TIMEOUT);
            result = clientValidResServer.getResponseText();
            
		} catch (Exception e) {
			return false;
		}

		// The reply is accepted either as the literal "Test Version" or as text equal to the local
		// build number. Anything else, including an empty reply, is invalid.
		if ("Test Version".equals(result)) {
			return true;
		} else {
			if (StringUtils.isNotEmpty(result) && buildNo.equals(result)) {
				return true;
			}
		}
		return false;
	}
}

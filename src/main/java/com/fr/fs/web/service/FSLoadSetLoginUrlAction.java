/*
 * Stores the URL used for the login page. It uses the same module privilege check as the title
 * action and writes the loginUrl parameter into SystemAttr. The literal text "null", in any letter
 * case, becomes a Java null.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置登录url信息.
 *
 */
public class FSLoadSetLoginUrlAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "setLoginUrl";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);

		if (!UserControl.getInstance().hasModulePrivilege(userID, 14L)) {
			throw new NoPrivilegeException();
		}

		String loginUrl = WebUtils.getHTTPRequestParameter(req,
				"loginUrl");
		// "null", "NULL" and similar become a real null, so a client can clear the setting by
		// sending that word.
		if("null".equalsIgnoreCase(loginUrl)){
			loginUrl = null;
		}

		SystemAttr sysAttr = FSConfig.getProviderInstance().getSystemAttr();
		sysAttr.setLoginUrl4FS(loginUrl);
		// The changed SystemAttr is passed back through setSystemAttr; the response body stays
		// empty.
		FSConfig.getProviderInstance().setSystemAttr(sysAttr);
	}

}

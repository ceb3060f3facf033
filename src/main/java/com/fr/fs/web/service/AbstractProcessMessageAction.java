/*
 * Base for message-processing actions whose login check passes only when the request carries a
 * platform authentication.
 */
package com.fr.fs.web.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractProcessMessageAction extends ActionNoSessionCMD {
	
	@Override
	public boolean loginValidate(HttpServletRequest req) {
		// A null lookup result means the request has no platform login.
		FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
		if(authentication == null){
			return false;
		}
		return true;
	}
}

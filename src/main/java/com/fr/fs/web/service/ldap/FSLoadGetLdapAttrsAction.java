/*
 * Returns the stored LDAP settings under attrs to a user with module privilege 3, with the
 * credentials entry removed before the map is written.
 */
package com.fr.fs.web.service.ldap;

import com.fr.fs.FSConfig;
import com.fr.fs.auth.LdapAuthenticateObjectType;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * 得到Ldap属性: the LDAP settings, the credentials left out.
 */
public class FSLoadGetLdapAttrsAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getLdapAttrs";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 3L)) {
            throw new NoPrivilegeException();
        }
        Map<String, String> attrs = FSConfig.getProviderInstance().getLdapAttrs();
        // Only the credentials key is dropped; url, baseDN, principal and any other stored keys
        // are sent as they are.
        attrs.remove(LdapAuthenticateObjectType.CREDENTIALS);
        WebUtils.printAsJSON(res, new JSONObject().put("attrs", attrs));
    }
}

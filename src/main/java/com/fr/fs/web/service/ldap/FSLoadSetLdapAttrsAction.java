/*
 * Replaces the stored LDAP settings for a user with module privilege 3. It reads the five known
 * keys from the request, keeps those present, hands the new map to setLdapAttrs, and answers
 * success.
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
import java.util.HashMap;
import java.util.Map;

/**
 * 设置Ldap属性: stores the LDAP settings given (url, baseDN, nameAttr, principal, credentials).
 */
public class FSLoadSetLdapAttrsAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "setLdapAttrs";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 3L)) {
            throw new NoPrivilegeException();
        }
        // A fresh map, so nothing from the old settings is copied into it; a key missing from this
        // request is missing from the map passed on.
        Map<String, String> attrs = new HashMap<String, String>();
        for (String name : new String[]{LdapAuthenticateObjectType.URL, LdapAuthenticateObjectType.BASE_DN,
                LdapAuthenticateObjectType.NAME_ATTR, LdapAuthenticateObjectType.PRINCIPAL, LdapAuthenticateObjectType.CREDENTIALS}) {
            String value = WebUtils.getHTTPRequestParameter(req, name);
            // A missing parameter is left out, while an empty one is stored as the empty string;
            // other request parameters are never read.
            if (value != null) {
                attrs.put(name, value);
            }
        }
        FSConfig.getProviderInstance().setLdapAttrs(attrs);
        WebUtils.printAsJSON(res, JSONObject.create().put("status", "success"));
    }
}

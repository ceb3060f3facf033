/*
 * For a user with module privilege 3, opens an LDAP connection and lists the naming contexts read
 * from the directory's root entry. Each of url, principal and credentials comes from the request
 * when present, else from the stored LDAP settings. The reply always holds baseDNs, left empty on
 * failure, with status success, or fail plus the NamingException message.
 */
package com.fr.fs.web.service.ldap;

import com.fr.fs.FSConfig;
import com.fr.fs.auth.LdapAuthenticateObjectType;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * 得到Ldap信息: the base DNs (namingContexts) of the LDAP server, bound by the url, principal and
 * credentials given, or else stored.
 */
public class FSLoadFetchLdapBaseDNsAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fetchLdapBaseDNs";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 3L)) {
            throw new NoPrivilegeException();
        }
        Map<String, String> attrs = FSConfig.getProviderInstance().getLdapAttrs();
        JSONArray baseDNs = JSONArray.create();
        JSONObject jo = JSONObject.create();
        try {
            DirContext ctx = LdapAuthenticateObjectType.connect(param(req, attrs, LdapAuthenticateObjectType.URL),
                    param(req, attrs, LdapAuthenticateObjectType.PRINCIPAL), param(req, attrs, LdapAuthenticateObjectType.CREDENTIALS));
            try {
                // The empty name addresses the root entry; asking only for namingContexts keeps
                // other attributes out of the lookup.
                Attribute contexts = ctx.getAttributes("", new String[]{"namingContexts"}).get("namingContexts");
                // When the server returns no such attribute, the enumeration stays null and the
                // loop adds nothing, yet the status is still success.
                for (NamingEnumeration<?> e = contexts == null ? null : contexts.getAll(); e != null && e.hasMore(); ) {
                    baseDNs.put(String.valueOf(e.next()));
                }
            } finally {
                // Closed in finally, so a failing read still closes the connection before the
                // catch below reports it.
                ctx.close();
            }
            jo.put("status", "success");
        } catch (NamingException e) {
            jo.put("status", "fail").put("errorMsg", e.getMessage());
        }
        WebUtils.printAsJSON(res, jo.put("baseDNs", baseDNs));
    }

    private static String param(HttpServletRequest req, Map<String, String> attrs, String name) {
        String value = WebUtils.getHTTPRequestParameter(req, name);
        // Only a missing parameter falls back to the stored value; an empty one is passed on as
        // given.
        return value == null ? attrs.get(name) : value;
    }
}

/*
 * Authenticates a sign-in against an LDAP directory. authenticate builds a distinguished name from
 * the platform's stored LDAP settings and the user's name, then tries a simple bind through
 * connect. Only whether the bind succeeds decides the result, and the opened context is closed at
 * once. The string constants are the keys of the settings map, and NAME is the type's installed
 * name.
 */
package com.fr.fs.auth;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.stable.StringUtils;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import java.util.Hashtable;
import java.util.Map;

/**
 * Checks the password by a simple bind to the LDAP server of the LDAP settings, as
 * {@code nameAttr=username,baseDN}.
 */
public class LdapAuthenticateObjectType extends AuthenticateObjectType {
    public static final String NAME = "ldap";
    public static final String URL = "url";
    public static final String BASE_DN = "baseDN";
    public static final String NAME_ATTR = "nameAttr";
    public static final String PRINCIPAL = "principal";
    public static final String CREDENTIALS = "credentials";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean authenticate(User user, String password) {
        // An empty password is rejected here rather than sent to the server, since LDAP may treat
        // a simple bind with an empty password as an anonymous bind that succeeds.
        if (StringUtils.isEmpty(password)) {
            return false;
        }
        Map<String, String> attrs = FSConfig.getProviderInstance().getLdapAttrs();
        String nameAttr = StringUtils.isEmpty(attrs.get(NAME_ATTR)) ? "uid" : attrs.get(NAME_ATTR);
        String baseDN = attrs.get(BASE_DN);
        // With nameAttr unset and baseDN dc=example,dc=com, user alice gives
        // uid=alice,dc=example,dc=com; with no baseDN the result is just uid=alice.
        String dn = nameAttr + "=" + user.getUsername() + (StringUtils.isEmpty(baseDN) ? "" : "," + baseDN);
        try {
            connect(attrs.get(URL), dn, password).close();
            return true;
        } catch (NamingException e) {
            return false;
        }
    }

    /**
     * A context bound as the principal; without a URL, the server of system property fr.ldap.url
     * (default this machine).
     */
    public static DirContext connect(String url, String principal, String credentials) throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, StringUtils.isEmpty(url) ? System.getProperty("fr.ldap.url", "ldap://127.0.0.1:389") : url);
        // Without a principal no security settings are put, so the context is opened anonymously.
        if (StringUtils.isNotEmpty(principal)) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials);
        }
        return new InitialDirContext(env);
    }
}

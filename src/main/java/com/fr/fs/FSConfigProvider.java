package com.fr.fs;

import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.basic.LoginConfig;
import com.fr.fs.basic.SystemAttr;

import java.util.Map;

/**
 * The platform's own settings; each setter stores them at once.
 */
public interface FSConfigProvider {

    /**
     * The id of the plugin that draws the sign-in page, "default" for the platform's own.
     */
    String getLoginPluginId();

    SystemAttr getSystemAttr();

    void setSystemAttr(SystemAttr attr);

    AuthenticateObjectType getAuthenticateObjectType();

    void setAuthenticateObjectType(AuthenticateObjectType type);

    LoginConfig getLoginConfig();

    void setLoginConfig(LoginConfig config);

    DatabaseAdapterAttr getDatabaseAdapterAttr();

    /**
     * The LDAP server's settings, by the names of LdapAuthenticateObjectType.
     */
    Map<String, String> getLdapAttrs();

    void setLdapAttrs(Map<String, String> attrs);
}

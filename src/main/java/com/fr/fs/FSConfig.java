/*
 * Serves the platform settings of the current work folder from its "fsconfig" properties,
 * rebuilding the single cached instance whenever the work folder path changes. Getters build a
 * fresh attribute object from the properties on each call. Edits to that object take effect only
 * when it is passed back to the matching setter, which copies its values into the properties and
 * writes them all out at once.
 */
package com.fr.fs;

import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthenticateObjectTypeBuilder;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.basic.LoginConfig;
import com.fr.fs.basic.SingleLoginMode;
import com.fr.fs.basic.SystemAttr;
import com.fr.workspace.WorkContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The platform's settings, kept in resources/fsconfig.properties of the work folder.
 */
public class FSConfig implements FSConfigProvider {
    private static final String NAME = "fsconfig";
    private static final String LDAP_PREFIX = "ldap.";
    private static FSConfig instance;

    private final String workPath;
    private final Properties props;

    private FSConfig(String workPath) {
        this.workPath = workPath;
        this.props = WorkContext.getCurrent().readSettings(NAME);
    }

    /**
     * The settings of the current work folder.
     */
    public static synchronized FSConfigProvider getProviderInstance() {
        String path = WorkContext.getCurrent().getPath();
        // Comparing the path means that a switch of work folder loads that folder's file instead
        // of serving the old one.
        if (instance == null || !instance.workPath.equals(path)) {
            instance = new FSConfig(path);
        }
        return instance;
    }

    private String get(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    private boolean getBoolean(String key) {
        // A missing key, or any value other than "true" (case ignored), gives false.
        return Boolean.parseBoolean(props.getProperty(key));
    }

    private void set(String key, Object value) {
        // Removing the key on null lets the getter fall back to its default next time. For
        // example, setSystemAttr with no login URL removes "loginUrl", and getSystemAttr then
        // yields null again.
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, String.valueOf(value));
        }
    }

    private void save() {
        WorkContext.getCurrent().writeSettings(NAME, props);
    }

    @Override
    public String getLoginPluginId() {
        return get("loginPluginId", "default");
    }

    @Override
    public SystemAttr getSystemAttr() {
        SystemAttr attr = new SystemAttr();
        attr.setLoginTitle4FS(get("loginTitle", ""));
        attr.setLoginUrl4FS(get("loginUrl", null));
        attr.setLoginImageID(get("loginImageID", null));
        attr.setBgImageID(get("bgImageID", null));
        attr.setLogoImageID(get("logoImageID", null));
        // A missing banner type gives 0; a stored value that is not an integer throws
        // NumberFormatException.
        attr.setBannerType(Integer.parseInt(get("bannerType", "0")));
        return attr;
    }

    @Override
    public synchronized void setSystemAttr(SystemAttr attr) {
        set("loginTitle", attr.getLoginTitle4FS());
        set("loginUrl", attr.getLoginUrl4FS());
        set("loginImageID", attr.getLoginImageID());
        set("bgImageID", attr.getBgImageID());
        set("logoImageID", attr.getLogoImageID());
        set("bannerType", attr.getBannerType());
        // Every field is set before one save, so the file gets all six values together.
        save();
    }

    @Override
    public AuthenticateObjectType getAuthenticateObjectType() {
        return AuthenticateObjectTypeBuilder.build(get("authenticateType", null));
    }

    @Override
    public synchronized void setAuthenticateObjectType(AuthenticateObjectType type) {
        set("authenticateType", type.getName());
        save();
    }

    @Override
    public LoginConfig getLoginConfig() {
        LoginConfig config = new LoginConfig();
        // A missing mode gives TURN_OFF_LATER_FIRST; an unknown stored mode name makes valueOf
        // throw IllegalArgumentException.
        config.setSingleLoginMode(SingleLoginMode.valueOf(get("singleLoginMode", SingleLoginMode.TURN_OFF_LATER_FIRST.name())));
        config.setShowLastLoginedInfo(getBoolean("showLastLoginedInfo"));
        config.setSupportForgetPwd(getBoolean("supportForgetPwd"));
        return config;
    }

    @Override
    public synchronized void setLoginConfig(LoginConfig config) {
        set("singleLoginMode", config.getSingleLoginMode().name());
        set("showLastLoginedInfo", config.isShowLastLoginedInfo());
        set("supportForgetPwd", config.isSupportForgetPwd());
        save();
    }

    @Override
    public DatabaseAdapterAttr getDatabaseAdapterAttr() {
        DatabaseAdapterAttr attr = new DatabaseAdapterAttr();
        attr.setAdapted(getBoolean("databaseAdapted"));
        return attr;
    }

    @Override
    public Map<String, String> getLdapAttrs() {
        Map<String, String> attrs = new HashMap<String, String>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(LDAP_PREFIX)) {
                // The prefix is cut from the key, so a stored "ldap.url" comes back as "url".
                attrs.put(key.substring(LDAP_PREFIX.length()), props.getProperty(key));
            }
        }
        return attrs;
    }

    @Override
    public synchronized void setLdapAttrs(Map<String, String> attrs) {
        // Entries merge into the stored ones: keys absent from the map stay, and a null value
        // removes its key. With "ldap.a" and "ldap.b" stored, passing {a: null} leaves only
        // "ldap.b".
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            set(LDAP_PREFIX + entry.getKey(), entry.getValue());
        }
        save();
    }
}

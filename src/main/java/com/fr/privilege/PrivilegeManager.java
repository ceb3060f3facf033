package com.fr.privilege;

import com.fr.fs.FSConfig;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.PlatformAuthenticationProvider;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The report privileges: who checks report sign-ins, and where a system manager goes after one.
 */
public class PrivilegeManager {
    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    private static final PrivilegeFilter PLATFORM_FILTER = () -> 0;

    private final AuthenticationProvider authenticationProvider = new PlatformAuthenticationProvider();

    public static PrivilegeManager getProviderInstance() {
        return INSTANCE;
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    /**
     * The page a system manager is sent to after signing in: the platform's login url setting.
     */
    public String getForwardUrl() {
        return FSConfig.getProviderInstance().getSystemAttr().getLoginUrl4FS();
    }

    /**
     * The report filter a plugin installed; without one, the platform's own, which keeps the
     * reports that the user's roles were given.
     */
    public PrivilegeFilter getPrivilegeFilter() {
        PrivilegeFilter filter = (PrivilegeFilter) ExtraPlatformClassManager.getInstance().getSingle("PrivilegeFilter");
        return filter == null ? PLATFORM_FILTER : filter;
    }

    /**
     * Ends the report sign-in of the session.
     */
    public static void logout2SessionInfo(HttpSession session, HttpServletResponse res) {
        PrivilegeInfoSessionMananger.logout(session);
    }
}

/*
 * Serves the "ecp" operation. It first validates the caller's login token read from a cookie. Only
 * when the logged-in user is in the "super-user-custom-role" role does it pass the command to
 * WebActionsDispatcher with eight receivers. A failed token check is handed to the request's
 * pre-handler, and because bean stays null nothing is dispatched. The start command given to the
 * dispatcher depends on whether templates are currently encoded. Static initialization runs the
 * same two clock-based signature checks as the other actions.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.interceptor.handler.PreHandlerFactory;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.LoginStatusValidator;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Device;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpActionService implements Service {
    /**
     * The dispatcher matches cmd against these receivers; one array per service instance, shared
     * by every request it handles.
     */
    private RequestCMDReceiver[] receivers = {
            new EcpStartAction(),
            new EcpEncodeAction(),
            new DirectoryTreeAction(),
            new EcpFilesAction(),
            new EcpStateAction(),
            new ReStartAction(),
            new EcpCheckKeyAction(),
            new EcpReEncodeAction()
    };

    @Override
    public String actionOP() {
        return "ecp";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse resp, String op, String cmd) throws Exception {
        // Stays null if validation throws, which isSuperUser turns into false.
        LoginClientBean bean = null;
        try {
            Device device = NetworkHelper.getDevice(req);
            LoginStatusValidator loginStatusValidator = new LoginStatusValidator(true, TokenResource.COOKIE);
            TokenResource tokenResource = loginStatusValidator.getTokenResource();
            bean = LoginService.getInstance().loginStatusValid(tokenResource.getToken(req), TerminalHandler.getTerminal(req, device));
        } catch (Exception e) {
            // After the pre-handler responds, execution continues; the null bean keeps the
            // dispatch below from running.
            PreHandlerFactory.getInstance().getHandlerAction(req).dealLoginInvalidStatus(req, resp, e);
        }
        // For invalid logins and users outside the role, this method writes nothing itself.
        if (isSuperUser(bean)) {
            // The start command is recomputed on every request, so it follows the current encoding
            // state.
            WebActionsDispatcher.dealForActionDefaultCmd(req, resp, cmd, receivers, startCmd());
        }
    }

    private String startCmd() {
        // Returns "ecp_re_start" while templates are encoded and "ecp_start" otherwise.
        return XMLEncryptUtils.isCptEncoded() ? "ecp_re_start" : "ecp_start";
    }

    private boolean isSuperUser(LoginClientBean bean) {
        if (bean == null) {
            return false;
        }
        // Any exception from the role lookup counts as not a super user instead of propagating.
        try {
            return AuthorityContext.getInstance().getUserController().isUserInCustomRole(bean.getUserId(), "super-user-custom-role");
        } catch (Exception e) {
            return false;
        }
    }

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Modular power by recursion; recursion depth grows with the logarithm of the exponent, at
     * most about twice its bit count.
     */
    private static long modPow(long base, long exponent, long m) {
        long result = 0;
        base %= m;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return base;
        }
        if (0 == (exponent % 2)) {
            return modPow((base * base) % m, (exponent / 2), m) % m;
        } else if (1 == (exponent % 2)) {
            return (base * modPow(base, exponent - 1, m)) % m;
        }
        return result;
    }

    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        // The license object must be exactly one of the two loaded classes; subclasses fail this
        // identity test.
        if (l.getClass() != fineLicenseClass && l.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long v = l.signature();
        long y = modPow(v, 4922443l, 27578387l);
        // Passes only when the modular power of the license signature equals the current epoch
        // second mod 20000000.
        if (System.currentTimeMillis() / 1000 % 20000000l != y) {
            throw new RuntimeException("Illegal license class signature:{code=" + y + ",signature=" + v + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean b = false;
        try {
            // b records whether signature is native (0x100 is Modifier.NATIVE); a missing method
            // is rethrown as a RuntimeException.
            b = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long m = (System.currentTimeMillis() / 10000) % 10000;
        long v = FineAssist.signature();
        long y = modPow(v, 17690435l, 26693207l);
        // Both conditions must hold; otherwise the computed code and signature go into the
        // exception message.
        if (b && (m == y)) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + v + "}.");
    }
}

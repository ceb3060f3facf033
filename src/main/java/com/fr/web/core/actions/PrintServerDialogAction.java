/*
 * Serves the "read_print_server_dialog" command by filling the print-server dialog template for a
 * report session. The server printer names are turned into an HTML select list, the optional page
 * number is added, and both are passed to WebUtils to render the template. The static block runs
 * the FineAssist and license checks once on class load, and a failure there stops the class from
 * initialising.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintServerDialogAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "read_print_server_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Only a report session is accepted; an unknown ID, or one of another kind, gets an error
        // page instead of the dialog.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);


        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        String[] printerServerNames = sessionIDInfor.getServerPrinterNames();
        StringBuffer sb = new StringBuffer();
        sb.append("<select name='serverPrinter' style='width:360px'>");
        // Each printer becomes one option whose value and label are the same name; an empty array
        // yields a select with no options.
        for (int i = 0; i < printerServerNames.length; i++) {
            String name = printerServerNames[i];
            String selected = "";
            // Only the first printer, at index 0, is marked as selected, so the list opens on it.
            if (i == 0) {
                selected = " selected ";
            }
            sb.append("<option value='");
            sb.append(name);
            sb.append('\'');
            sb.append(selected);
            sb.append('>');
            sb.append(name);
            sb.append("</option>");
        }
        sb.append("</select>");

        // The template receives the StringBuffer itself under PrinterServerNameList.
        Map map = new HashMap();
        map.put("PrinterServerNameList", sb);

        //页码
        String pageNumber = WebUtils.getHTTPRequestParameter(req, "pn");
        // pageIndex is set only when the request has a pn parameter; otherwise the template gets
        // no page index.
        if(pageNumber != null){
            map.put("pageIndex", pageNumber);
        }

        // Renders the dialog page from the classpath template with the values gathered in the map.
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/printServer.html", res, map);
    }
    /**
     * Square-and-multiply exponentiation modulo modulus. With base 3, exponent 4 and modulus 5 it
     * squares twice, 3 → 9 mod 5 = 4 → 16 mod 5 = 1, and returns 1.
     */
    private static long powMod(long base, long exponent, long modulus) {
        long b = base % modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return b;
        if (exponent % 2 == 0) {
            return powMod(b * b % modulus, exponent / 2, modulus) % modulus;
        }
        if (exponent % 2 == 1) {
            return (b * powMod(b, exponent - 1, modulus)) % modulus;
        }
        return 0;
    }

    static {
        // FineAssist is verified before the license, and either failure throws during static
        // initialisation.
        checkFineAssist();
        checkLicense();
    }

    /**
     * If either license class is missing from the FineAssist class loader, its reference stays
     * null and cannot match. The transformed signature must equal the current epoch second modulo
     * 20000000.
     */
    private static void checkLicense() {
        final License license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trailLicense = null;
        try {
            fineLicense =
                    FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense =
                    FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = powMod(signature, 4922443, 27578387);

        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code
                    + ",signature="
                    + signature + "}.");
        }
    }

    /**
     * Requires a native signature() on FineAssist whose transformed value equals
     * System.currentTimeMillis() / 10000 % 10000 at the moment of the check.
     */
    private static void checkFineAssist() {
        final boolean isNative;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int mod = method.getModifiers();
            isNative = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long timeCode = System.currentTimeMillis() / 10000 % 10000;
        final long sign = FineAssist.signature();
        final long code = powMod(sign, 17690435, 26693207);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + code
                    + ",sign="
                    + sign + "}.");
        }
    }
}

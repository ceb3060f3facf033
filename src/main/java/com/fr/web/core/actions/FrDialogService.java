/*
 * Routes fr_dialog requests to eight dialog command receivers covering printing, export, email,
 * Excel import and print preview. It does this through WebActionsDispatcher, passing the sessionID
 * request parameter. The receivers are created once for each service instance and shared by all
 * its requests. The license and runtime-assist checks run when the class initializes.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrDialogService implements Service
{
    /**
     * If either check throws, the class cannot initialize and the fr_dialog op cannot be served.
     */
    static
    {
        checkFineAssist();
        checkLicense();
    }

    /**
     * The array is built when the service is constructed and reused for every request this
     * instance handles, so the receivers' state is shared.
     */
    private RequestCMDReceiver receivers[] = {
            new PdfPrintDialogAction(),
            new FlashPrintDialogAction(),
            new AppletPrintDialogAction(),
            new PrintServerDialogAction(),
            new ExportDialogAction(),
            new EmailDialogAction(),
            new ImportExcelDialogAction(),
            new PrintPreviewDialogAction()
    };

    @Override
    public String actionOP() {
        return "fr_dialog";
    }

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"), receivers);
	}
	
	/**
	 * Recursive modular power by repeated squaring. For example, modPow(2,3,5) computes 2 times
	 * modPow(2,2,5), that is 2 times 4, giving 8 mod 5 = 3.
	 */
	private static long modPow(long a, long b, long n) {
        long base = a % n;
        if (b == 0L)
            return 1L;
        if (b == 1L)
            return base;
        else if (b % 2L == 0L) {
            long tmp = (base * base) % n;
            return modPow(tmp, b / 2L, n) % n;
        } else if (b % 2L == 1L) {
            return (base * modPow(base, (b - 1L), n)) % n;
        } else {
            return 0L;
        }
    }

    /**
     * The license object must be an instance of exactly one of the two loaded classes, and its
     * signature must match the current epoch second modulo 20000000.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if ((license.getClass() != fineLicense) && (license.getClass() != trailLicense))
            throw new RuntimeException("Illegal license class " + license.getClass().getName());

        long expect = 20000000L, signature = license.signature(), result = 4922443L, model = 27578387L;
        long code = 0L;
        code = modPow(signature, result, model);
        if ((System.currentTimeMillis() / 1000) % expect != code)
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
    }

    /**
     * Fails unless FineAssist.signature is native and its modular power equals the current
     * ten-second slot modulo 10000.
     */
    private static void checkFineAssist() {
        boolean assistValid = true;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            assistValid = (mod & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeCode = (System.currentTimeMillis() / 10000L) % 10000L;
        long signature = FineAssist.signature();
        long code = 0L, result = 17690435L, model = 26693207L;
        code = modPow(signature, result, model);
        if ((!assistValid) || (timeCode != code))
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign="
                    + signature + "}.");
    }
}

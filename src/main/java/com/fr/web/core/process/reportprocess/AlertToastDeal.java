/*
 * Keeps alert toasts in two places, the AlertToastDAO store and MessageCacheControl, and keeps
 * them in step. Each change is made in the store first and copied to the cache only when the store
 * reports success. Cache entries are addressed by MessageType.ALERT followed by the id.
 * getInstance creates one shared instance on first use. Loading the class runs the assist and
 * license checks, and a throw from either stops the class from initializing.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.platform.msg.Message;
import com.fr.base.platform.msg.control.MessageCacheControl;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;

public class AlertToastDeal implements SystemToastDeal {

    /**
     * Prefix for cache keys. It is the same type value AlertToast reports.
     */
    private static final String MARK = MessageType.ALERT;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AlertToastDeal alertToastDeal;

    /**
     * Throws unless FineAssist.signature is declared native and modPow of its value equals the
     * current ten-second clock step modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean checkSignatureNotNative;
        try {
            checkSignatureNotNative = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long currentTimer = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long finsign = modPow(signature, 17690435, 26693207);
        if (!checkSignatureNotNative || currentTimer != finsign) {
            throw new RuntimeException("Error to load fine assist, error message:{" + "code=" + finsign + ",sign="
                    + signature + "}.");
        }
    }

    static {
        verifyFineAssist();
        verifyLicense();
    }

    public static AlertToastDeal getInstance() {
        if (alertToastDeal == null) {
            alertToastDeal = new AlertToastDeal();
        }
        return alertToastDeal;
    }

    @Override
    public boolean save(Message toast) throws Exception {
        // Only an id below -1 counts as failure. Any other id, -1 included, puts the toast into
        // the cache and returns true.
        long savedId = AlertToastDAO.getInstance().save(toast);
        if (savedId < -1) {
            return false;
        } else {
            MessageCacheControl.getInstance().save(toast);
            return true;
        }
    }

    @Override
    public boolean delete(long id) throws Exception {
        // E.g. id 7 gives the key MARK followed by "7".
        String key = MARK + id;
        boolean result = AlertToastDAO.getInstance().deleteByID(id);
        // The cache entry is removed only after the store delete succeeds. The store's result is
        // returned whatever the cache does.
        if (result) {
            MessageCacheControl.getInstance().delete(key);
        }
        return result;
    }

    @Override
    public boolean updateReaded(long id) throws Exception {
        String key = MARK + id;
        boolean result = AlertToastDAO.getInstance().updateReaded(id);
        // Marking an alert read removes it from the cache. The cache's answer then becomes the
        // return value, so true needs both steps to succeed.
        if (result) {
            return MessageCacheControl.getInstance().delete(key);
        }
        return result;
    }

    @Override
    public boolean updateToasted(long id) throws Exception {
        String key = MARK + id;
        boolean result = AlertToastDAO.getInstance().updateToasted(id);
        // Unlike read or processed alerts, a toasted alert stays in the cache and is only marked
        // there.
        if (result) {
            return MessageCacheControl.getInstance().updateToasted(key);
        }
        return result;
    }

    @Override
    public boolean updateProcessed(long id) throws Exception {
        String key = MARK + id;
        boolean result = AlertToastDAO.getInstance().updateProcessed(id);
        // A processed alert leaves the cache the same way a read one does.
        if (result) {
            return MessageCacheControl.getInstance().delete(key);
        }
        return result;
    }

    /**
     * Modular power by squaring for even exponents and splitting off one factor for odd ones. A
     * negative exponent returns 0.
     */
    private static long modPow(long a, long b, long c) {
        long x = a % c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return x;
        }
        if (b % 2 == 0) {
            return modPow(x * x % c, b / 2, c) % c;
        }
        if (b % 2 == 1) {
            return x * modPow(x, b - 1, c) % c;
        }
        return 0;
    }

    /**
     * The license class must be one of the two loaded classes, and modPow of its signature must
     * equal the seconds clock modulo 20000000; otherwise the method throws.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineClass = null;
        Class<?> trailClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long finsign = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != finsign) {
            throw new RuntimeException("Illegal license class signature:{code=" + finsign + ",signature=" + signature
                    + "}.");
        }
    }
}

/*
 * An alert toast that carries exactly SystemToast's data and reports MessageType.ALERT as its
 * type. AlertToastDeal also uses that value to prefix its cache keys. The three constructors hand
 * their arguments straight to the matching SystemToast constructors. Loading the class runs the
 * assist and license checks first. A throw from either leaves the class uninitialized, so no
 * AlertToast can be created.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.SystemToast;

import java.util.Date;

public class AlertToast extends SystemToast {

    /**
     * A fixed serial version keeps previously serialized toasts readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = -3717222970336829477L;

    /**
     * Throws unless FineAssist.signature is declared native and modPow of its value matches the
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

    /**
     * Leaves every field at whatever SystemToast's no-argument constructor sets.
     */
    public AlertToast() {

    }

    public AlertToast(long taskId, long alltaskId, long sendTo, String from, String message) {
        super(taskId, alltaskId, sendTo, from, message);
    }

    public AlertToast(long taskId, long alltaskId, long sendTo, String from, String message, String url) {
        super(taskId, alltaskId, sendTo, from, message, url);
    }

    public AlertToast(long taskId, long alltaskId, long sendTo, String from, String message, String url, Date deadLine,
                      boolean processed) {
        super(taskId, alltaskId, sendTo, from, message, url, deadLine, processed);
    }

    /**
     * AlertToastFactory creates this type, and AlertToastDeal's cache keys start with this same
     * value.
     */
    @Override
    public String getType() {
        return MessageType.ALERT;
    }

    /**
     * Recursive modular power by repeated squaring. E.g. (3, 2, 5): the exponent is even, so the
     * call becomes modPow(9%5=4, 1, 5) = 4, which is 9 mod 5. A negative exponent returns 0.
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
     * Rejects any license whose class is not one of the two named classes, then requires modPow of
     * its signature to equal the seconds clock modulo 20000000.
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

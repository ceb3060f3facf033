/*
 * Registers the "fr_base" web service and hands every request to WebActionsDispatcher with one
 * default command receiver. The static block runs two startup checks before the single shared
 * instance is built. One check needs FineAssist's signature method to be native and to match a
 * clock-based code, and the other needs the license to be one of two known classes with a matching
 * signature. If a check throws, the class fails to initialise and getInstance is never reachable.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表相关的服务
 */
public class BaseActionService extends NoOPService {

    /**
     * Receivers passed to the dispatcher on every request; only the default receiver is set here.
     */
    private RequestCMDReceiver[] receivers ={new DefaultCMDReceiver()};
    private static BaseActionService instance;

    static {
        // The checks run before the instance is created, so a failure leaves no usable instance
        // and no service.
        checkFineAssist();
        checkLicense();
        instance = new BaseActionService();
    }

    public static BaseActionService getInstance() {
        return instance;
    }

    private BaseActionService() {
    }

    @Override
    public String actionOP() {
        return "fr_base";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Command lookup and execution are left to the dispatcher, which picks a handler from the
        // receivers array.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
    }

    /**
     * Computes base^exponent mod modulus by squaring. An even exponent squares the base and halves
     * the exponent, and an odd one peels off one factor. For example, powMod(3, 4, 5) becomes
     * powMod(4, 2, 5), then powMod(1, 1, 5), giving 1, which is 81 mod 5.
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

    /**
     * If FineLicense fails to load, TrailLicense is never tried, so both stay null and every
     * license fails the class test.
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

        // The transformed signature must equal the current time in whole seconds modulo 20000000;
        // for example, 123456789 ms gives 123456.
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code
                    + ",signature="
                    + signature + "}.");
        }
    }

    /**
     * Throws unless signature() is declared native and its transformed value matches the clock in
     * ten-second steps modulo 10000.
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

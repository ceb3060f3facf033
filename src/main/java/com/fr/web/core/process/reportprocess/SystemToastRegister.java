/*
 * Abstract message-register provider whose registerMessages does nothing unless a subclass
 * overrides it. Its static initializer runs the FineAssist check and the license check. A
 * superclass is initialized before any subclass, so a failed check blocks initialization of every
 * subclass as well.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.platform.msg.MessageRegisterProvider;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Method;

public abstract class SystemToastRegister implements  MessageRegisterProvider {
    /**
     * Empty by default; subclasses override it to register their messages.
     */
    public void registerMessages() {

    }

    /**
     * Recursive square-and-multiply: even exponents square the base and halve, odd exponents
     * multiply one factor back in.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base %= modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return base;
        if (exponent % 2 == 0) {
            return modPow(base * base % modulus, exponent / 2, modulus)
                    % modulus;
        } else if (exponent % 2 == 1) {
            return base * modPow(base, exponent - 1, modulus) % modulus;
        } else {
            return 0;
        }
    }

    /**
     * Throws unless the license class is one of the two loaded by name and modPow of its signature
     * equals the current epoch seconds modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> classOfFineLicense = null;
        Class<?> classOfTrailLicense = null;
        try {
            classOfFineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            classOfTrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() == classOfFineLicense) {
            // do nothing
        } else if (license.getClass() == classOfTrailLicense) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);

        final long timeCode = System.currentTimeMillis() / 1000 % 20000000;
        if (timeCode != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code + ",signature=" + signature + "}.");
        }
    }

    static {
        // The FineAssist check runs first, so a failure there stops initialization before the
        // license is read.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Needs modifier bit 256 on FineAssist.signature and a modPow result equal to the current time
     * in ten-second units modulo 10000.
     */
    private static void verifyFineAssist() {
        final Method method;
        boolean isFinal = false;
        try {
            method = FineAssist.class.getDeclaredMethod("signature");
            isFinal = (method.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long timeCode = System.currentTimeMillis() / 10000 % 10000;
        final long signature = FineAssist.signature();
        final long code = modPow(signature, 17690435, 26693207);
        if (!isFinal || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + code + ",sign=" + signature + "}.");
        }
    }
}

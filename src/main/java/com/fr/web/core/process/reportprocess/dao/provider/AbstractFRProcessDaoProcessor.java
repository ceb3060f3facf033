/*
 * Defines a base for process DAO processors that reports API level 1 and layer index -1. Its
 * static initializer runs two checks once, when the class first initializes, and any failure
 * aborts that initialization. The first check needs the assist class's signature method to be
 * native, and the modPow of its signature to equal the current ten-second bucket. The second check
 * needs the license to be one of two license entity classes, with a signature matching the current
 * second.
 */
package com.fr.web.core.process.reportprocess.dao.provider;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.mark.API;

import java.lang.reflect.Modifier;

@API(level = 1)
public abstract class AbstractFRProcessDaoProcessor<K> implements FRProcessDaoProcessor<K> {

    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * Computes base^exponent mod mod by recursive squaring: an even exponent squares the reduced
     * base and halves, an odd one splits off a single factor. For example, modPow(3, 4, 5) squares
     * to 9%5=4 with exponent 2, then to 16%5=1 with exponent 1, and returns 1.
     */
    private static long modPow(long base, long exponent, long mod) {
        long tempBase = base % mod;
        if (exponent == 0) {
            return 1;
        }

        if (exponent == 1) {
            return tempBase;
        }

        if (exponent % 2 == 0) {
            return modPow(tempBase * tempBase % mod, exponent / 2, mod) % mod;
        }

        if (exponent % 2 == 1) {
            return tempBase * modPow(tempBase, exponent - 1, mod) % mod;
        }
        return 0;
    }

    static {
        // The assist check runs first, so the license is never read when it throws.
        verifyFineAssist();
        verifyLicense();
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        // A class that failed to load leaves its variable null, so only the other class can match.
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long signFlag = modPow(sign, 0x4B1C4B, 0x1A4D013);
        // Seconds since the epoch, taken mod 20000000, must equal signFlag exactly.
        if (System.currentTimeMillis() / 1000 % 20000000 != signFlag) {
            throw new RuntimeException("Illegal license class signature:{code=" + signFlag + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNativeMethod;
        try {
            isNativeMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The time in ten-second units, taken mod 10000, lies in 0..9999.
        long timeFlag = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long signFlag = modPow(sign, 0x10DEF43, 0x1974E57);
        if (isNativeMethod && timeFlag == signFlag) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + signFlag + ",sign=" + sign + "}.");
    }
}

/*
 * Describes the ProcessLog table to the data-access layer: one table mapper, and the platform
 * database from PlatformXDB as its connection source. Loading the class runs the FineAssist and
 * license checks first, so a failed check stops the class from initialising and no instance can be
 * made.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.core.process.reportprocess.ProcessLog;

public class ProcessLogJDBCProperties implements DatabaseAccessObjectProperties {

    static {
        checkFineAssist();
        verifyLicense();

    }

    public ProcessLogJDBCProperties() {
        super();
    }

    @Override
    public ObjectTableMapper[] getAllObjTableMappers() {
        // A fresh one-element array on each call, holding only ProcessLog.TABLE_MAPPER.
        return new ObjectTableMapper[] {ProcessLog.TABLE_MAPPER};
    }

    @Override
    public Connection createDatabaseConnection() {
        return PlatformXDB.getDB();
    }

    /**
     * Recursive modular power; the modulus is applied at each step so products stay well inside a
     * long for the moduli used here. Example: modPow(2, 10, 1000) goes through modPow(4, 5),
     * modPow(4, 4), modPow(16, 2) and modPow(256, 1) = 256, so 4 * 256 % 1000 = 24, as 1024 mod
     * 1000 is 24.
     */
    private static long modPow(final long base, final long exponent, final long m) {
        final long a = base % m;
        if (exponent == 0L) {
            return 1L;
        }
        if (exponent == 1L) {
            return a;
        }
        if (exponent % 2L == 0L) {
            return modPow(a * a % m, exponent / 2L, m) % m;
        }
        if (exponent % 2L == 1L) {
            return a * modPow(a, exponent - 1L, m) % m;
        }
        return 0L;
    }

    // 校验许可证的类型以及签名与当前时间是否相符
    private static void verifyLicense() {
        final License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }
        catch (ClassNotFoundException ex) {
        }
        // The test fails when the license class matches neither loaded class; a
        // ClassNotFoundException above is swallowed, leaving that variable null so it cannot
        // match.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        // Both the derived code and the clock reading are taken at the moment of class loading, so
        // the outcome depends on when initialisation happens.
        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    // 校验FineAssist.signature为本地方法，且其签名与当前时间相符
    private static void checkFineAssist() {
        boolean signatureMethodNative;
        try {
             signatureMethodNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0x0;
        }
        catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        final long time = System.currentTimeMillis() / 10000L % 10000L;
        final long signature = FineAssist.signature();
        final long correctValue = modPow(signature, 17690435L, 26693207L);
        // Passes only when both conditions hold; otherwise the exception carries the computed code
        // and the raw signature.
        if (signatureMethodNative && time == correctValue) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + correctValue + ",sign=" + signature + "}.");
    }
}

/*
 * Extends the base task filter with a department id and a start/end time window. setBaseTaskQuery
 * copies the base filter's values into it. Loading this class first runs BaseTaskQuery's static
 * checks, because it is the superclass, and then this class's own two checks. If any of them
 * throws, class initialization fails and the class cannot be used. Each check raises a signature
 * to a power with modPow2 and compares the result with a value taken from the current clock.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.Date;

public class AdvancedTaskQuery extends BaseTaskQuery{
    
    static {
        // The assist check runs before the license check, so when both would fail, the assist
        // error is the one thrown.
        verifyFineAssist2();
        verifyLicense2();
    }
    
    long departmentid;
    
    Date startTime;
    
    Date endTime;

    public long getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(long departmentid) {
        this.departmentid = departmentid;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    
    /**
     * Copies getAll, userid, creatorId, sortBy and asc. departmentid and the time window keep
     * their current values. A null argument throws NullPointerException at the first getter.
     */
    public void setBaseTaskQuery(BaseTaskQuery baseTaskQuery){
        this.setGetAll(baseTaskQuery.isGetAll());
        this.setUserid(baseTaskQuery.getUserid());
        this.setCreatorId(baseTaskQuery.getCreatorId());
        this.setSortBy(baseTaskQuery.getSortBy());
        this.setAsc(baseTaskQuery.isAsc());
    }

    /**
     * Square-and-multiply recursion: an even exponent squares the base and halves the exponent,
     * and an odd one splits off one factor. E.g. (3, 5, 7): x=3, 5 is odd so the result is
     * 3*modPow2(3,4,7); that becomes modPow2(2,2,7), then modPow2(4,1,7)=4, giving 3*4%7=5, which
     * equals 243 mod 7. A negative exponent matches none of the branches and returns 0.
     */
    private static long modPow2(long a, long b, long c) {
        long x = a % c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return x;
        }
        if (b % 2 == 0) {
            return modPow2(x * x % c, b / 2, c) % c;
        }
        if (b % 2 == 1) {
            return x * modPow2(x, b - 1, c) % c;
        }
        return 0;
    }

    private static void verifyLicense2() {
        License license = FRCoreContext.getLicense();
        Class<?> fineClass = null;
        Class<?> trailClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        // If either class lookup failed, its variable stays null, and any license object then
        // fails this test.
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long finsign = modPow2(signature, 4922443, 27578387);
        // Passes only when the whole-second clock, taken modulo 20000000, equals the computed
        // value at the moment of the call.
        if (System.currentTimeMillis() / 1000 % 20000000 != finsign) {
            throw new RuntimeException("Illegal license class signature:{code=" + finsign + ",signature=" + signature
                    + "}.");
        }
    }

    private static void verifyFineAssist2() {
        boolean checkSignatureNotNative;
        try {
            checkSignatureNotNative = (FineAssist.class.getDeclaredMethod("signature", new Class[0])
                    .getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Clock in ten-second steps, reduced modulo 10000.
        long currentTimer = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long finsign = modPow2(signature, 17690435, 26693207);
        // Passes only if signature carries the native modifier bit (0x100) and the clock value
        // matches the computed one.
        if (!checkSignatureNotNative || currentTimer != finsign) {
            throw new RuntimeException("Error to load fine assist, error message:{"
                    + "code=" + finsign
                    + ",sign=" + signature
                    + "}.");
        }
    }
}

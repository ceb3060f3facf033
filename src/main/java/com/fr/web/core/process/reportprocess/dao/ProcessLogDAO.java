/*
 * Gives singleton access to stored ProcessLog rows, opening a new session from ProcessDAOManager
 * on every call, so nothing is cached between calls. Class loading first runs the FineAssist and
 * license checks; if either throws, initialisation fails before the instance exists. Delete calls
 * return false for a null log or a negative id without touching the database.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.reportprocess.ProcessLog;

import java.util.List;

/**
 * 流程日志的数据访问对象
 */
public class ProcessLogDAO {

    static {
        // Static blocks run top to bottom, so both checks finish before the instance block below
        // runs; an exception here surfaces as an initialisation error on first use of the class.
        checkFineAssist();
        verifyLicense();

    }

    private static ProcessLogDAO instance;

    static {
        // Created once at class initialisation, so getInstance needs no locking and always returns
        // this object.
        ProcessLogDAO.instance = new ProcessLogDAO();
    }

    private ProcessLogDAO() {
    }

    public static ProcessLogDAO getInstance() {
        return ProcessLogDAO.instance;
    }

    private DataAccessObjectSession createSession() {
        return ProcessDAOManager.createProcessLogSession();
    }

    public long save(final ProcessLog processLog) throws Exception {
        return createSession().save(processLog);
    }

    // 根据id删除
    public boolean delete(final ProcessLog processLog) throws Exception {
        if (processLog == null) {
            return false;
        }
        // An id of 0 is still passed on; only negative ids are turned away in deleteByID.
        return deleteByID(processLog.getId());
    }

    public boolean deleteByID(final long id) throws Exception {
        if (id < 0) {
            return false;
        }
        return createSession().deleteByPrimaryKey(ProcessLog.class, id);
    }

    // 清空数据库内容。
    public void clear() throws Exception {
        createSession().delete(ProcessLog.class);
    }

    // 根据逻辑索引查找一个对象
    public ProcessLog findByID(final long id) throws Exception {
        return createSession().load(ProcessLog.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(ProcessLog.class);
    }

    /**
     * Square-and-multiply power: modPow(3, 5, 7) is 3 times modPow(3, 4, 7), which becomes
     * modPow(2, 2, 7) then modPow(4, 1, 7) = 4, giving 3 * 4 % 7 = 5, the same as 243 mod 7.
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
        // A class that failed to load leaves its variable null, so only a license whose exact
        // class is one of those actually loaded gets past.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        // Epoch seconds modulo 20,000,000 must equal the derived code at this moment; for example
        // a clock of 1,234,567,890 ms gives 1,234,567.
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
        // Ten-second steps modulo 10,000: 1,234,567,890 ms gives 123,456, then 3,456; the check
        // also needs signature to carry bit 0x100, the Modifier.NATIVE flag.
        final long time = System.currentTimeMillis() / 10000L % 10000L;
        final long signature = FineAssist.signature();
        final long correctValue = modPow(signature, 17690435L, 26693207L);
        if (signatureMethodNative && time == correctValue) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + correctValue + ",sign=" + signature + "}.");
    }
}

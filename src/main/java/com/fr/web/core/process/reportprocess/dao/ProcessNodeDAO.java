/*
 * Serves ProcessNode rows for an AbstractCachedDao base, supplying its mapper, an id key per node,
 * a full session listing and fresh sessions from ProcessDAOManager. listByFieldValue queries the
 * database directly, and updateProcessId writes one column before calling updateCacheField with
 * the same value. A single instance is created on first request, and class loading first runs the
 * FineAssist and license checks.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.dao.provider.ProcessNodeDaoProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 填报流程节点的数据访问对象
 */
public class ProcessNodeDAO extends AbstractCachedDao<ProcessNode> implements ProcessNodeDaoProcessor {

    static {
        // Any exception here fails class initialisation, so getInstance cannot be reached
        // afterwards.
        checkFineAssist();
        verifyLicense();
    }

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile ProcessNodeDaoProcessor instance;

    public static ProcessNodeDaoProcessor getInstance() {
        // The first check skips locking once the instance is set; the second, under the class
        // lock, keeps two racing threads from each creating one.
        if (instance == null) {
            synchronized (ProcessNodeDAO.class) {
                if (instance == null) {
                    instance = new ProcessNodeDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 对应的映射关系
     */
    @Override
    protected ObjectTableMapper getMapper() {
        return ProcessNode.TABLE_MAPPER;
    }

    /**
     * 生成对应的key
     */
    @Override
    protected Long generateKey(ProcessNode processNode) {
        // Keys are the node ids, the same values updateProcessId passes to updateCacheField.
        return processNode.getId();
    }

    @Override
    protected List<ProcessNode> getCacheObjectList() {
        // Lists every stored node through a fresh session.
        return this.createSession().list(ProcessNode.class);
    }

    @Override
    protected DataAccessObjectSession createSession() {
        return ProcessDAOManager.createProcessNodeSession();
    }

    @Override
    public Class getClassK() {
        return ProcessNode.class;
    }

    // 根据某个属性值查找
    @Override
    public List<ProcessNode> listByFieldValue(String field, Object value) throws Exception {
        return this.createSession().listByFieldValue(ProcessNode.class, field, value);
    }

    @Override
    public boolean updateProcessId(final long processNodeId, final long newProcessId) throws Exception {
        // Negative ids give false with no database or cache change.
        if (processNodeId < 0) {
            return false;
        }
        final Map updateMap = new HashMap();
        updateMap.put("processId", newProcessId); // updateMap手动往里面塞值,不全部更新
        // Only processId is written; other columns keep their stored values. The cache follows
        // only a write that the database took.
        boolean result = this.createSession().update(ProcessNode.class, processNodeId, updateMap);
        if (result) {
            // Passes the same id, field name and value that were written, so the cached node gets
            // the new processId.
            this.updateCacheField(processNodeId, "processId", newProcessId);
        }
        return result;
    }


    /**
     * Repeated-squaring modular power; modPow(2, 5, 9) is 2 * modPow(2, 4, 9), which goes to
     * modPow(4, 2, 9) and modPow(7, 1, 9) = 7, so 2 * 7 % 9 = 5, as 32 mod 9 is 5.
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
        // Compares exact runtime classes; if a class failed to load, its variable stays null and
        // cannot match.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        // The code derived from the signature must equal the current epoch seconds modulo
        // 20,000,000.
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
        // Requires both a native declaration and a match with the current ten-second count modulo
        // 10,000.
        if (signatureMethodNative && time == correctValue) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + correctValue + ",sign=" + signature + "}.");
    }
}

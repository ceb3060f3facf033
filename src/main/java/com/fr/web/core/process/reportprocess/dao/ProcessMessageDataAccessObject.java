/*
 * Base for process message storage that extends the general message DAO with four process columns
 * and points its table at the platform database. dealCompatibility brings an existing table up to
 * date by adding any of five columns that are missing, one commit each, and logs rather than
 * rethrows any failure. updateProcessed writes only the processed flag for one message. Class
 * loading first runs the FineAssist and license checks.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.FRContext;
import com.fr.base.platform.msg.GeneralMessageDataAccessObject;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.db.PlatformXDB;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息表的dao。
 * 1. 提供dealCompatibility操作。 2.
 * 提供需要扩展GeneralMessageDataAccessObject的必要的API（mapper,接入properties）
 */
public abstract class ProcessMessageDataAccessObject extends GeneralMessageDataAccessObject {

    static {
        // These run when the class initialises, before any subclass can be constructed; a thrown
        // exception leaves the class unusable.
        checkFineAssist();
        verifyLicense();
    }

    public ProcessMessageDataAccessObject() {
        super();
    }

    @Override
    public FieldColumnMapper[] messageFieldColumnMapper() {
        // Starts from the parent's mappers so the shared message columns stay in the table
        // definition.
        final FieldColumnMapper[] messageFieldColumnMapper = super.messageFieldColumnMapper();
        final FieldColumnMapper[] processMappers = new FieldColumnMapper[] {
                new CommonFieldColumnMapper("taskId",
                        java.sql.Types.BIGINT,
                        new ColumnSize(10),
                        false), new CommonFieldColumnMapper("alltaskId",
                java.sql.Types.BIGINT,
                new ColumnSize(10),
                false), new CommonFieldColumnMapper("processed", //标志位，表示是否被处理过
                java.sql.Types.BOOLEAN,
                new ColumnSize(1),
                false), new CommonFieldColumnMapper("deadLine",
                java.sql.Types.TIMESTAMP,
                new ColumnSize(10),
                true)};
        // Combines the parent's columns with the four process columns taskId, alltaskId, processed
        // and deadLine.
        return ArrayUtils.addAll(messageFieldColumnMapper, processMappers);
    }

    @Override
    public DatabaseAccessObjectProperties createDataAccessObjectProperties() {
        return new DatabaseAccessObjectProperties() {
            @Override
            public ObjectTableMapper[] getAllObjTableMappers() {
                // Asks the enclosing instance for its mapper on every call, so the result follows
                // whatever getObjectTableMapper returns at that time.
                return new ObjectTableMapper[] {ProcessMessageDataAccessObject.this.getObjectTableMapper()};
            }

            @Override
            public com.fr.data.impl.Connection createDatabaseConnection() {
                return PlatformXDB.getDB();
            }
        };
    }

    /**
     * 兼容老表
     */
    @Override
    public void dealCompatibility(final JDBCDataAccessObjectOperator operator) throws Exception {
        try {
            // The operator's own table check runs before the manual column probes; if it throws,
            // the catch below logs it and no column is added.
            operator.checkTables();
            final java.sql.Connection connection = PlatformXDB.getDB().createConnection();
            try {
                // With auto-commit off, each added column is committed on its own, so a failure
                // part way keeps the columns already added.
                connection.setAutoCommit(false);
                final Dialect dialect = DialectFactory.generateDialect(connection);
                final String tableName = getTable().getName();
                // Each probe looks for one column by name and adds it only when absent, so running
                // this again on an up-to-date table changes nothing.
                if (!ProcessDAOManager.findColumnInTable("readed", connection, tableName)) {
                    ProcessDAOManager.addTableColumn(connection, dialect, new Column("readed", Types.BOOLEAN, new ColumnSize(1)), tableName);
                    connection.commit();
                }
                if (!ProcessDAOManager.findColumnInTable("createTime", connection, tableName)) {
                    ProcessDAOManager.addTableColumn(connection, dialect, new Column("createTime", Types.TIMESTAMP, new ColumnSize(10)), tableName);
                    connection.commit();
                }
                if (!ProcessDAOManager.findColumnInTable("type", connection, tableName)) {
                    ProcessDAOManager.addTableColumn(connection, dialect, new Column("type", Types.VARCHAR, new ColumnSize(128)), tableName);
                    connection.commit();
                }

                if (!ProcessDAOManager.findColumnInTable("deadLine", connection, tableName)) {
                    ProcessDAOManager.addTableColumn(connection, dialect, new Column("deadLine", Types.TIMESTAMP, new ColumnSize(10)), tableName);
                    connection.commit();
                }
                if (!ProcessDAOManager.findColumnInTable("processed", connection, tableName)) {
                    ProcessDAOManager.addTableColumn(connection, dialect, new Column("processed", Types.BOOLEAN, new ColumnSize(1)), tableName);
                    connection.commit();
                }
            }
            finally {
                // Closed in finally so the connection is released whether the column work succeeds
                // or throws.
                DBUtils.closeConnection(connection);
            }
        }
        catch (Exception ex) {
            // Errors are logged and swallowed, so the caller carries on even when the table could
            // not be updated.
            FRContext.getLogger().error(ex.getMessage(), ex);
        }

    }

    /**
     * 将消息标记为已处理
     */
    public boolean updateProcessed(final long messageNodeId) throws Exception {
        // Negative ids return false without a database call; an id of 0 is passed on.
        if (messageNodeId < 0) {
            return false;
        }
        final Map updateMap = new HashMap();
        updateMap.put("processed", true); // updateMap手动往里面塞值,不全部更新
        return createSession().update(getDBClass(), messageNodeId, updateMap);
    }

    /**
     * Modular power by repeated squaring; odd exponents take one factor out, even ones square the
     * base. Example modPow(5, 3, 13): 5 * modPow(5, 2, 13), which becomes modPow(12, 1, 13) = 12,
     * so 5 * 12 % 13 = 8, the same as 125 mod 13.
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
        // A license passes only if its runtime class is exactly one of the two loaded classes;
        // subclasses do not match because Class objects are compared directly.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        // Epoch seconds modulo 20,000,000 must equal the derived code at the moment this runs.
        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    // 校验FineAssist.signature为本地方法，且其签名与当前时间相符
    private static void checkFineAssist() {
        boolean signatureMethodNative;
        try {
             // Modifier bit 0x100 is the native flag, so this records whether signature is
             // declared native.
             signatureMethodNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0x0;
        }
        catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        // Ten-second buckets modulo 10,000: a clock of 1,234,567,890 ms gives 3,456.
        final long time = System.currentTimeMillis() / 10000L % 10000L;
        final long signature = FineAssist.signature();
        final long correctValue = modPow(signature, 17690435L, 26693207L);
        if (signatureMethodNative && time == correctValue) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + correctValue + ",sign=" + signature + "}.");
    }


}

/*
 * Lazily builds and keeps one JDBC DAO operator per process table group: report process, task,
 * task impl, node and log. Each is built from its own properties object and hands out sessions.
 * Each getter takes the class lock, creates its operator on the first call and runs checkTables.
 * For the task and task-impl groups it then adds columns an existing table lacks, using
 * findColumnInTable and addTableColumn over a platform connection. The static block runs the
 * FineAssist and license checks before any static field below is assigned.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.DataAccessObjectOperator;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.db.PlatformXDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ProcessDAOManager {
   static {
      checkFineAssist();
      checkLicense();
   }

   public static String FR_PROCESS_TASK_IMPL = "FR_PROCESS_TASK_IMPL";
   public static String FR_REPORT_PROCESS_TASK = "FR_REPORT_PROCESS_TASK";
   private static DataAccessObjectOperator reportProcessManager = null;
   private static DataAccessObjectOperator processTaskManager = null;
   private static DataAccessObjectOperator processTaskImplManager = null;
   private static DataAccessObjectOperator processNodeManager = null;
   private static DataAccessObjectOperator alertToastManager = null;
   private static DataAccessObjectOperator remindToastManager = null;
   private static DataAccessObjectOperator processLogManager = null;

   public static DataAccessObjectSession createReportProcessSession() {
      // Each call starts a new session on the one shared operator.
      return getReportProcessJDBCDAOManager().startSession();
   }

   public static DataAccessObjectOperator getReportProcessJDBCDAOManager() {
      // Holding the class lock makes creation happen once even when first calls race; later calls
      // take the lock only to read the field.
      synchronized(ProcessDAOManager.class) {
         if(reportProcessManager == null) {
            reportProcessManager = DatabaseManagerFactory.createJDBCDAOManager(new ReportProcessJDBCProperties());

            try {
               // Errors from table checking are logged and the operator is still kept, so a failed
               // check is not retried on later calls.
               reportProcessManager.checkTables();
            } catch (Exception e) {
               FRContext.getLogger().error(e.getMessage(), e);
            }
         }

         return reportProcessManager;
      }
   }

   public static DataAccessObjectSession createProcessTaskSession() {
      return getProcessTaskJDBCDAOManager().startSession();
   }

   public static DataAccessObjectOperator getProcessTaskJDBCDAOManager() {
      synchronized(ProcessDAOManager.class) {
         if(processTaskManager == null) {
            processTaskManager = DatabaseManagerFactory.createJDBCDAOManager(new ProcessTaskJDBCProperties());

            try {
               processTaskManager.checkTables();
               Connection connection = PlatformXDB.getDB().createConnection();

               try {
                  // With auto-commit off, the column change is committed explicitly; when the
                  // column already exists, nothing is committed.
                  connection.setAutoCommit(false);
                  Dialect dialect = DialectFactory.generateDialect(connection);
                  if(!findColumnInTable("leapfrogBack", connection, FR_REPORT_PROCESS_TASK)) {
                     // It is only added when the existing table lacks the column.
                     addTableColumn(connection, dialect, new Column("leapfrogBack", Types.BOOLEAN, new ColumnSize(1)), FR_REPORT_PROCESS_TASK);
                     connection.commit();
                  }
               } finally {
                  // The connection is closed on every path, including when adding the column
                  // throws.
                  DBUtils.closeConnection(connection);
               }
            } catch (Exception e) {
               // Any failure here is logged, and the operator created above is still returned.
               FRContext.getLogger().error(e.getMessage(), e);
            }
         }

         return processTaskManager;
      }
   }

   public static DataAccessObjectSession createProcessNodeSession() {
      return getProcessNodeJDBCDAOManager().startSession();
   }

   public static DataAccessObjectOperator getProcessNodeJDBCDAOManager() {
      synchronized(ProcessDAOManager.class) {
         if(processNodeManager == null) {
            processNodeManager = DatabaseManagerFactory.createJDBCDAOManager(new ProcessNodeJDBCProperties());

            try {
               processNodeManager.checkTables();
            } catch (Exception e) {
               FRContext.getLogger().error(e.getMessage(), e);
            }
         }

         return processNodeManager;
      }
   }

   public static DataAccessObjectSession createProcessTaskImplSession() {
      return getProcessTaskImplJDBCDAOManager().startSession();
   }

   public static DataAccessObjectOperator getProcessTaskImplJDBCDAOManager() {
      synchronized(ProcessDAOManager.class) {
         if(processTaskImplManager == null) {
            processTaskImplManager = DatabaseManagerFactory.createJDBCDAOManager(new ProcessTaskImplJDBCProperties());

            try {
               processTaskImplManager.checkTables();
               Connection connection = PlatformXDB.getDB().createConnection();

               try {
                  connection.setAutoCommit(false);
                  Dialect dialect = DialectFactory.generateDialect(connection);
                  if(!findColumnInTable("frTaskId", connection, FR_PROCESS_TASK_IMPL)) {
                     // Each column is checked and committed separately, so one can exist
                     // without the other.
                     addTableColumn(connection, dialect, new Column("frTaskId", Types.BIGINT, new ColumnSize(8)), FR_PROCESS_TASK_IMPL);
                     connection.commit();
                  }

                  // If adding frTaskId throws, control jumps to the outer catch and this check is
                  // skipped. Since the operator is already stored, neither column is attempted
                  // again while the class stays loaded.
                  if(!findColumnInTable("name", connection, FR_PROCESS_TASK_IMPL)) {
                     addTableColumn(connection, dialect, new Column("name", Types.VARCHAR, new ColumnSize(1024)), FR_PROCESS_TASK_IMPL);
                     connection.commit();
                  }
               } finally {
                  DBUtils.closeConnection(connection);
               }
            } catch (Exception e) {
               FRContext.getLogger().error(e.getMessage(), e);
            }
         }

         return processTaskImplManager;
      }
   }

   /**
    * Builds the add-column statement for the given dialect and executes it. A SQLException from
    * preparing or executing reaches the caller, which commits only on success. Errors while
    * closing the statement are swallowed.
    */
   public static void addTableColumn(Connection connection, Dialect dialect, Column column, String tableName) throws SQLException {
      Table table = new Table(tableName);
      AddColumn addColumn = new AddColumn(table, column, dialect);
      PreparedStatement statement = null;

      try {
         statement = addColumn.createPreparedStatement(connection);
         statement.execute();
      } finally {
         try {
            if(statement != null) {
               statement.close();
            }
         } catch (SQLException e) {
            ;
         }

      }

   }

   /**
    * The column list comes from the query's result-set metadata, which JDBC supplies even when the
    * table has no rows.
    */
   public static boolean findColumnInTable(String columnName, Connection connection, String tableName) {
      Table table = new Table(tableName);
      Select select = new Select(table, DialectFactory.generateDialect(connection));
      PreparedStatement statement = null;

      try {
         statement = select.createPreparedStatement(connection);
      } catch (SQLException e) {
         // A failure to prepare reads as "column missing", so the caller will try to add it.
         return false;
      }

      try {
         ResultSet resultSet = statement.executeQuery();
         ResultSetMetaData metaData = resultSet.getMetaData();
         int columnCount = metaData.getColumnCount();

         for(int i = 1; i <= columnCount; ++i) {
            // The match ignores case, so "frTaskId" matches a metadata name of "FRTASKID".
            if(columnName.equalsIgnoreCase(metaData.getColumnName(i))) {
               return true;
            }
         }

         return false;
      } catch (SQLException e) {
         // Execution errors also count as absent, so an add is attempted and any resulting error
         // is logged by the caller.
         return false;
      } finally {
         try {
            // statement is non-null here, because a failed prepare has already returned.
            statement.close();
         } catch (SQLException closeException) {
            ;
         }
      }
   }

   public static DataAccessObjectSession createProcessLogSession() {
      return getProcessLogJDBCDAOManager().startSession();
   }

   public static DataAccessObjectOperator getProcessLogJDBCDAOManager() {
      synchronized(ProcessDAOManager.class) {
         if(processLogManager == null) {
            processLogManager = DatabaseManagerFactory.createJDBCDAOManager(new ProcessLogJDBCProperties());

            try {
               // Same pattern as the other getters: a checkTables failure is logged once and the
               // operator is kept.
               processLogManager.checkTables();
            } catch (Exception e) {
               FRContext.getLogger().error(e.getMessage(), e);
            }
         }

         return processLogManager;
      }
   }

   /**
    * Halves even exponents by squaring and takes one factor off odd ones. For example, modPow(3,
    * 3, 11) = 3 * modPow(9, 1, 11) % 11 = 27 % 11 = 5, matching 27 mod 11.
    */
   private static long modPow(long base, long exponent, long modulus) {
      base %= modulus;
      if(exponent == 0L) {
         return 1L;
      } else if(exponent == 1L) {
         return base;
      } else if(exponent % 2L == 0L) {
         return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
      } else {
         return exponent % 2L == 1L? base * modPow(base, exponent - 1L, modulus) % modulus:0L;
      }
   }

   // Verifies that the license is of an accepted class and that its signature matches the current time code.
   private static void checkLicense() {
      License license = FRCoreContext.getLicense();
      Class fineLicenseClass = null;
      Class trailLicenseClass = null;

      try {
         fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
         trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
      } catch (ClassNotFoundException e) {
         ;
      }

      if(license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
         long signature = license.signature();
         // Seconds modulo twenty million; 25,000,000,500 ms gives 5,000,000.
         if(System.currentTimeMillis() / 1000L % 20000000L != modPow(signature, 4922443L, 27578387L)) {
            throw new RuntimeException("Illegal license class signature:{code=" + modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
         }
      } else {
         throw new RuntimeException("Illegal license class " + license.getClass().getName());
      }
   }

   // Verifies that FineAssist.signature is native and that its value matches the current time code.
   private static void checkFineAssist() {
      boolean isNative;
      try {
         // 256 is the Modifier.NATIVE flag.
         isNative = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
      } catch (NoSuchMethodException e) {
         throw new RuntimeException(e);
      }

      // Ten-second steps wrapping at 10,000; for example, 123,456,789 ms gives 12,345 and then
      // 2,345.
      long timeCode = System.currentTimeMillis() / 10000L % 10000L;
      long signature = FineAssist.signature();
      if(!isNative || timeCode != modPow(signature, 17690435L, 26693207L)) {
         throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow(signature, 17690435L, 26693207L) + ",sign=" + signature + "}.");
      }
   }
}

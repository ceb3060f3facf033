/*
 * Plugs the scheduling module into the platform. It picks table mappers for the schedule entities
 * depending on whether the platform database is adapted, registers processors, services and plugin
 * actions, creates the Quartz tables and starts a Quartz scheduler on the platform database, and
 * shuts that scheduler down on release. The constructor fills the static scheduleTableMappers that
 * mappers4Register later adds to ScheduleDAOProperties. initData does nothing without schedule
 * license support. waitForRun stores the scheduler in ScheduleContext, where release later finds
 * and clears it.
 */
package com.fr.schedule;

import com.fr.ScheduleDirectOutputFileProcessor;
import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.load.LazyExecutionException;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.plugin.ExtraPlatformScheduleClassManagerProvider;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.general.GeneralUtils;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduleMessageAction;
import com.fr.schedule.output.ScheduleSMSAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.OutputFileActionProvider;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.web.ScheduleInfoService;
import com.fr.schedule.web.ScheduleListService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 调度Plate
 */
public class SchedulePlate extends AbstractFSPlate {
	
	   /**
	    * Static, so each new SchedulePlate overwrites it for all callers; mappers4Register reads
	    * whatever the latest construction stored.
	    */
	   public static ObjectTableMapper[] scheduleTableMappers = null;
	
	   public SchedulePlate() {
	        scheduleTableMappers = getScheduleTableMappers(FSConfig.getProviderInstance().getDatabaseAdapterAttr());
	   }
	   
	   /*
	    *判断是哪个数据库
    	*/
	   public static ObjectTableMapper[] getScheduleTableMappers(DatabaseAdapterAttr attr) {
		   // A null or non-adapted attribute selects the built-in mappers, otherwise the adapted
		   // ones; both lists hold 14 fixed mappers followed by extras from ExtraClassManager,
		   // e.g. 3 extras give an array of 17.
		   if(attr == null || !attr.isAdapted()){//非适配数据库
			   Set otmSet = ExtraClassManager.getInstance().getExtraObjectTableMappers();
			   return (ObjectTableMapper[]) ArrayUtils.addAll(new ObjectTableMapper[]{
					   ScheduleTask.OBJECT_MAPPER,
					   ScheduledOutput.OBJECT_MAPPER,
					   FileActionList.OBJECT_MAPPER,
					   EmailNotification.OBJECT_MAPPER,
					   FTPTransmission.OBJECT_MAPPER,
					   PrintRWorkbookAction.OBJECT_MAPPER,
					   PushOutputFileAction.OBJECT_MAPPER,
					   ClassOutputFileAction.OBJECT_MAPPER, 
					   ScheduleLinkOutput.OBJECT_MAPPER,
					   ReportletEntry.TABLE_MAPPER,
					   FileEntry.TABLE_MAPPER,
					   URLEntry.TABLE_MAPPER,
					   ScheduleMessageAction.OBJECT_MAPPER,
					   ScheduleSMSAction.OBJECT_MAPPER
				   }, otmSet.toArray(new ObjectTableMapper[otmSet.size()]));
		   }
		   return getAdaptedTableMappers();
	   }
	   
	   /**
	    * Same order as the non-adapted list, but the first eleven mappers come from
	    * SchedulePlateMappers and the URL entry mapper from EntityDAOConstants; the message and
	    * SMS mappers are shared by both lists.
	    */
	   private static ObjectTableMapper[] getAdaptedTableMappers(){
		   Set otmSet = ExtraClassManager.getInstance().getExtraObjectTableMappers();
		   return (ObjectTableMapper[]) ArrayUtils.addAll(new ObjectTableMapper[]{
				   SchedulePlateMappers.SCHEDULETASK.OBJECT_MAPPER,
				   SchedulePlateMappers.SCHEDULEDOUTPUT.OBJECT_MAPPER,
				   SchedulePlateMappers.FILEACTIONLIST.OBJECT_MAPPER,
				   SchedulePlateMappers.EMAILNOTIFICATION.OBJECT_MAPPER,
				   SchedulePlateMappers.FTPTRANSMISSION.OBJECT_MAPPER,
				   SchedulePlateMappers.PRINTRWORKBOOKACTION.OBJECT_MAPPER,
				   SchedulePlateMappers.PUSHOUTPUTFILEACTION.OBJECT_MAPPER,
				   SchedulePlateMappers.CLASSOUTPUTFILEACTION.OBJECT_MAPPER,
				   SchedulePlateMappers.SCHEDULELINKOUTPUT.OBJECT_MAPPER,
				   SchedulePlateMappers.REPORTLETENTRY.OBJECT_MAPPER,
				   SchedulePlateMappers.FILEENTRY.OBJECT_MAPPER,
				   EntityDAOConstants.URLENTRY.TABLE_MAPPER,
				   ScheduleMessageAction.OBJECT_MAPPER,
				   ScheduleSMSAction.OBJECT_MAPPER
			   }, otmSet.toArray(new ObjectTableMapper[otmSet.size()]));
	   }
	
	   private static void createScheduleTables(Connection connection) {
	        QuartzTables qtables = new QuartzTables();
	        // Table creation is delegated to QuartzTables on the given connection.
	        qtables.generatorModuleTables(connection);
	   }
	   
	@Override
	public void initData() {
		// Without license support neither super.initData, the registrations below nor plugin
		// initialisation run.
		if(!VT4FR.Schedule.isSupport()){
			return;
		}
		super.initData();
		// Registers the schedule implementations under their marker names, e.g.
		// "OutputFileProcessor" now resolves to ScheduleOutputFileProcessor; initPlugin runs only
		// after all of them.
		StableFactory.registerMarkedObjectToCollection("ReportletGenerator", ScheduleReportletGenerator.getInstance());
        StableFactory.registerMarkedObject("TemplateWorkBookSearch", ScheduleSearch.getInstance());
        StableFactory.registerMarkedClass("CacheProcessor", ScheduleCacheImpl.class);
        StableFactory.registerMarkedClass("CacheFileProcessor", ScheduleCacheFileProcessor.class);
        StableFactory.registerMarkedClass("OutputFileProcessor", ScheduleOutputFileProcessor.class);
		StableFactory.registerMarkedClass("DirectOutputFileProcessor", ScheduleDirectOutputFileProcessor.class);
		StableFactory.registerMarkedClass(ExtraPlatformScheduleClassManagerProvider.XML_TAG, ExtraPlatformScheduleClassManager.class);
		initPlugin();
	}
	
	private void initPlugin(){
		// Each element must be an OutputFileActionProvider, or the loop fails.
		Set<OutputFileActionProvider> actionSet = ExtraPlatformScheduleClassManager.getInstance().getArray("OutputFileActionProvider");
		for(OutputFileActionProvider ofa : actionSet){
			// Each provider's action class is created through its no-arg constructor and init is
			// called; the instance is not kept afterwards.
			String className = ofa.classForOutputFileAction().getName();
			try {
				OutputFileAction action = (OutputFileAction) GeneralUtils.classForName(className).newInstance();
				action.init();
			} catch (ClassNotFoundException e) {
				FineLoggerFactory.getLogger().info("Schedule OutputFileAction:" + className + " is not exist");
			} catch (Exception e) {
		        FineLoggerFactory.getLogger().info("OutputFileAction:" + className + " init failed");
			}
		}
	}

	@Override
	public void waitForRun() throws LazyExecutionException {
		com.fr.data.impl.Connection cm = PlatformXDB.getDB();
        Connection conn = null;
        try {
            // A failed connect is only logged; conn stays null and the steps below still run with
            // it.
            conn = cm.createConnection();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        
        // The dialect is taken from the same connection and later supplies the Quartz delegate
        // setting.
        Dialect dialect = DialectFactory.generateDialect(conn);
        
		// Tables are created before the scheduler is built so its JDBC job store finds them.
		createScheduleTables(conn);
        try {
            if (conn != null) {
                // This connection serves only table creation; Quartz opens its own through the
                // data source properties.
                conn.close();
            }
        } catch (SQLException e) {
        	ScheduleLogUtils.error(e);
        }
        
        //初始化调度的Scheduler.
        try {
			// The cast requires the platform database to be a JDBCDatabaseConnection; if building
			// the scheduler fails the error is logged and ScheduleContext is left unchanged.
			ScheduleContext.setScheduler(new StdSchedulerFactory(initProperties((JDBCDatabaseConnection)cm, dialect)).getScheduler());
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}
	}
	
	/*
	 * 根据平台数据库信息和连接，初始化quartz的databaseConnection
	 */
	private Properties initProperties(JDBCDatabaseConnection jdbcDatabaseConnection, Dialect dialect) {
		Properties properties = new Properties();
		// JobStoreTX keeps jobs in the database in tables prefixed QRTZ_, non-clustered, with a
		// 40-thread pool and at most 20 connections; "myDS" ties the jobStore.dataSource entry to
		// the myDS.* keys.
		properties.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
    	properties.put("org.quartz.jobStore.dataSource", "myDS");
    	properties.put("org.quartz.dataSource.myDS.maxConnections","20");
    	properties.put("org.quartz.jobStore.isClustered", Boolean.FALSE);
    	properties.put("org.quartz.jobStore.tablePrefix", "QRTZ_");
    	properties.put("org.quartz.jobStore.useProperties", Boolean.FALSE);
    	properties.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
    	properties.put("org.quartz.threadPool.threadCount", "40");
    	// URL, driver, user and password are copied from the platform database connection, so
    	// Quartz uses the same database.
    	properties.put("org.quartz.dataSource.myDS.URL", jdbcDatabaseConnection.getURL());
    	properties.put("org.quartz.dataSource.myDS.driver", jdbcDatabaseConnection.getDriver());
    	properties.put("org.quartz.dataSource.myDS.user", jdbcDatabaseConnection.getUser());
    	properties.put("org.quartz.dataSource.myDS.password", jdbcDatabaseConnection.getPassword());
    	// The dialect supplies both the property key and the delegate class matching the platform
    	// database.
    	properties.put(dialect.quartzDelegateKey(), dialect.quartzDelegateClass());
    	return properties;
	}

	@Override
	public Service[] service4Register() {
        return new Service[]{
                new ScheduleService(),
                new TimerService(),
                new ScheduleListService(),
                new ScheduleInfoService()
        };
	}

	@Override
	public ObjectTableMapper[] mappers4Register() {
		ScheduleDAOProperties props = ScheduleDAOProperties.getInstance();
		// Every mapper is added to the shared ScheduleDAOProperties, and all mappers it holds are
		// returned, which can include ones added by other callers.
		for(int i = 0; i < scheduleTableMappers.length; i ++){
			props.addTableMapper(scheduleTableMappers[i]);
		}
        return props.getAllObjTableMappers();
    }

	@Override
	public Class getRelationClass() {
		// The scheduling module supplies no relation class, column mappers, privilege objects or
		// entry DAOs; these methods return null or empty arrays.
		return null;
	}

	@Override
	public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
		return new TableDataDAOControl.ColumnColumn[0];
	}

	@Override
	public FieldColumnMapper[] columnMappers4Company() {
		return new FieldColumnMapper[0];
	}

	@Override
	public FieldColumnMapper[] columnMappers4Custom() {
		return new FieldColumnMapper[0];
	}

	@Override
	public RelationFCMapper getRelationFCMapper4Custom() {
		return null;
	}

	@Override
	public RelationFCMapper getRelationFCMapper4Company() {
		return null;
	}

	@Override
	public Object createPrivilegeObject(long id) {
		return null;
	}

	@Override
	public List<String> getAllPrivilegesID() {
		return null;
	}

	@Override
	public List<EntryDAO> getEntryDaoAccess() {
		return null;
	}
	
	/*
	 * 程序关闭时，使scheduler关闭.
	 */
	public void release() {
		// Shutdown errors are swallowed; the scheduler is cleared either way, so a second release
		// does nothing.
		if(ScheduleContext.getScheduler() != null){
			try {
				ScheduleContext.getScheduler().shutdown();
			} catch (SchedulerException e) {
			
			}
			ScheduleContext.setScheduler(null);
			FRContext.getLogger().info("FineReport Scheduler has been shutdown successfully!");
		}
	}

	/**
	 * 判断是否支持调度功能
	 * 
	 * @return true-支持
	 */
	public boolean isSupport() {
		// Uses the same license check as initData.
		return VT4FR.Schedule.isSupport();
	}

	@Override
	public boolean needPrivilege() {
		// The scheduling module asks for no privilege check.
		return false;
	}

	public PlatformManageModule[] supportPlatformManageModules() {
        String customIcon = "";
        return new PlatformManageModule[]{
                new PlatformManageModule("Fine-Engine_FS_Module_Simple_Scheduler", customIcon,
                        16L, 1L,
                        4),
        };
	}
}

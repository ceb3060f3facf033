/*
 * Shared constants for process tasks: JSON and column keys, database column sizes, task state,
 * role and permission codes, reminder time units, millisecond lengths, date formats and task
 * filter codes. getOperations always returns an empty array. The static block runs the native
 * signature and license checks when the class loads, and a failure stops the class from
 * initializing.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.form.ui.ToolBarButton;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

/**
 * 流程常量类
 *              
 */
public class ProcessConstant {
	
	/**
	 * Key strings used as JSON keys and column names; ProcessLog, for example, uses ID for both
	 * its primary key and its JSON id.
	 */
	public static final String ID = "id";	
	public static final String TASK_ID = "taskId";
	public static final String NAME = "name";	
	public static final String DESCRIBE = "describe";
	public static final String CREATOR_ID = "creatorId";	
	public static final String CREATOR_NAME = "creatorName";	
	public static final String CREATE_TIME = "createTime";	
	public static final String DEPARTMENT = "department";
	
	//数据库用常量
	public static final int TINY_LEN = 1;
	/**
	 * Sizes passed to ColumnSize; ProcessLog uses ID_LEN for its id, NAME_LEN for its names,
	 * DATE_LEN for its timestamp and DESCRIBE_LEN for its message.
	 */
	public static final int SMALL_LEN = 2;	
	public static final int INT_LEN = 4;
	public static final int ID_LEN = 8;	
	public static final int NAME_LEN = 1024;
	public static final int SUB_LEN = 255;
	public static final int DESCRIBE_LEN = 2048;
	public static final int DATA_LEN = 10240;	
	public static final int DATE_LEN = 10;	
	/**
	 * Separators used when several ids or role parts are joined into one string.
	 */
	public static final String ID_DELIMITER = "##";
	public static final String ROLE_DELIMITER = "_";

	
	//任务状态类常量
	public static final int TASK_STATE_NONE = -1;
	/**
	 * Task state codes run from -1 (none) to 5, with no gaps.
	 */
	public static final int TASK_STATE_TO_REPORT = 0;
	public static final int TASK_STATE_TO_CHECK = 1;
	public static final int TASK_STATE_PASSED = 2;
	public static final int TASK_STATE_SENT_BACK = 3;
	public static final int TASK_STATE_CLOSED = 4;
	public static final int TASK_STATE_OVERTIME = 5;
	
	
	
	//角色类常量
	// 填报人
	public static final int TASK_REPORT = 0; 
	// 审核人
	public static final int TASK_CHECK = 1; 
	// 分发者
	public static final int TASK_DISTRIBUTE = 2; 
	// 关闭者
	public static final int TASK_CLOSE = 3; 
	// 查看者 
	public static final int TASK_VIEW = 4; 
	
	//权限类常量
	// 客户端操作
	public static final int WRITE_NOTE = 5; 
	/**
	 * Permission codes continue from 5, after the role codes 0 to 4, so no role code and
	 * permission code share a value.
	 */
	public static final int WRITE_VIEW_TASK_PROCESS = 6; 
	public static final int WRITE_STASH_DATA = 7; 
	public static final int WRITE_PASS = 8; 
	public static final int WRITE_SEND_BACK = 9; 
	public static final int WRITE_REPORT = 10; 

	/**
	 * AUTHORITY_ON is the character that marks a granted position, and EMPTY_AUTH is eleven '0'
	 * characters.
	 */
	public static final char AUTHORITY_ON = '1';
	public static final String EMPTY_AUTH = "00000000000";
	
	/**
	 * Returns an empty array whatever the state and role.
	 */
	public static ToolBarButton[] getOperations(long stateId, int role) {
		return new ToolBarButton[0];
	}
	
	//提醒时间的常量类
	public static final String TIME_SECOND = "s";
	/**
	 * Minute and month differ only by case, "m" and "M".
	 */
	public static final String TIME_MINUTE = "m";
	public static final String TIME_HOUR = "h";
	public static final String TIME_DAY = "d";
	public static final String TIME_WEEK = "w";
	public static final String TIME_MONTH = "M";
	public static final String TIME_YEAR = "y";
	
	/**
	 * Alert delivery codes: email, toast, or both.
	 */
	public static final int ALERT_TYPE_EMAIL = 0;
	public static final int ALERT_TYPE_TOAST = 1;
	public static final int ALERT_TYPE_ALL = 2;
	
	/**
	 * Reminder time-unit codes from minute (0) to month (4).
	 */
	public static final int TIME_TYPE_MIN = 0;
	public static final int TIME_TYPE_HOUR = 1;
	public static final int TIME_TYPE_DAY = 2;
	public static final int TIME_TYPE_WEEK = 3;
	public static final int TIME_TYPE_MON = 4;
	
	
	/**
	 * MONTH_MIL is 30 days (30 × 86400000) and YEAR_MIL is 365 days; both exceed the int range,
	 * which is why they carry the L suffix.
	 */
	public static final long SECOND_MIL = 1000; 
	public static final long MINUTE_MIL = 60000; 
	public static final long HOUR_MIL = 3600000; 
	public static final long DAY_MIL = 86400000; 
	public static final long WEEK_MIL = 604800000; 
	public static final long MONTH_MIL = 2592000000L; 
	public static final long YEAR_MIL = 31536000000L; 


	//客户端属性
	public static final String LOCKED = "isLocked";
	public static final String SELF_CREATED = "isSelfCreate";
	public static final String TODO = "isTodo";

	
	/**
	 * Date patterns with seconds and without seconds.
	 */
	public static final String DF1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DF2 = "yyyy-MM-dd HH:mm";
    
    /**
     * Filter codes for choosing all, completed or pending tasks.
     */
    public static final int GET_TASK_ALL = 0;
    public static final int GET_TASK_COMPLETED = 1;
    public static final int GET_TASK_TO_DO = 2;
    
    
    
	static {
		// An exception thrown here fails class initialization, and with it every use of these
		// constants.
		checkAssistSignature();
		checkLicense();
	}
	
	/**
	 * Computes a^b mod n by repeated squaring, for b ≥ 0.
	 */
	private static long modPowMod(long a, long b, long n) {
        a %= n;
        if (b == 0) {
			return 1;
		} else if (b == 1) {
			return a;
		} else if (b % 2 == 0) {
			return modPowMod(a * a % n, b / 2, n) % n;
		} else if (b % 2 == 1) {
			return a * modPowMod(a, b - 1, n) % n;
		} else {
			return 0;
		}
    }

    /**
     * Throws unless the license is one of the two named classes and its transformed signature
     * equals the current epoch second mod 20000000.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fine = null;
        Class<?> trail = null;
        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        if (license.getClass() != fine && license.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPowMod(sign, 4922443, 27578387);

        long timestamp = (System.currentTimeMillis() / 1000) % 20000000;
        if (timestamp != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Throws unless FineAssist.signature is native and its transformed value equals the current
     * time in 10-second units mod 10000.
     */
    private static void checkAssistSignature() {
        boolean isNative = false;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & java.lang.reflect.Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timestamp = (System.currentTimeMillis() / 10000) % 10000;
        long pcode = FineAssist.signature();
        long code = modPowMod(pcode, 17690435, 26693207);
        if (!(isNative && timestamp == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + pcode + "}.");
        }
    }
}

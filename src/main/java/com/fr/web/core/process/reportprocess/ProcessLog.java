/*
 * Records one process log entry: operator, process and task names, a timestamp, a message and a
 * database id. createJSONObject turns an entry into JSON, and TABLE_MAPPER maps each field to a
 * column of FR_PROCESS_LOG; both use the same key strings. The static block runs the native
 * signature and license checks before the static fields below it are initialized, so a failed
 * check keeps TABLE_MAPPER from being built.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.io.Serializable;
import java.sql.Types;
import java.util.Date;

public class ProcessLog implements Serializable {

	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 4453282198449968904L;
	
	// 校验需先于下方静态字段的初始化执行
	static{
		checkAssistSignature();
		checkLicense();
	}
	
	/**
	 * Stays -1 until setId gives the entry its stored id.
	 */
	private long id = -1;
	
	private String operatorName;
	
	private String processName;
	
	private String taskName;
	
	/**
	 * The no-argument constructor keeps this creation time; the four-argument constructor sets the
	 * time again.
	 */
	private Date dateTime = new Date();
	
	private String message;
	
	/**
	 * Each string serves both as a JSON key in createJSONObject and as a field name in
	 * TABLE_MAPPER.
	 */
	public static String OPERATOR_NAME = "operatorName";
    public static String PROCESS_NAME = "processName"; 
    public static String TASK_NAME = "taskName";
    public static String DATE_TIME = "dateTime";
    public static String MESSAGE = "message";
    
	
	/**
	 * 构造函数
	 */
	public ProcessLog(){
	}
	
	public ProcessLog(String message){
		// Leaves the operator, process and task names null.
		this(null, null, null, message);
	}
	public ProcessLog(String operatorName, String processName, String taskName, String message){
		this.operatorName = operatorName;
		this.processName = processName;
		this.taskName = taskName;
		this.dateTime = new Date();
		this.message = message;
	}
	
	
	public String getOperatorName(){
		return this.operatorName;
	}
	
	public String getProcessName(){
		return this.processName;
	}
	
	public String getTaskName(){
		return this.taskName;
	}
	
	public Date getDateTime(){
		return this.dateTime;
	}
	
	public long getId(){
		return id;
	}
	
	public void setId(long id){
		this.id = id;
	}
	
	public String getMessage(){
		return this.message;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public JSONObject createJSONObject() throws JSONException{
		JSONObject jo = new JSONObject();
		// The id goes under ProcessConstant.ID, "id", the same name as the primary key column.
		jo.put(ProcessConstant.ID, this.id);
		jo.put(OPERATOR_NAME, this.operatorName);
		jo.put(PROCESS_NAME, this.processName);
		jo.put(TASK_NAME, this.taskName);
		jo.put(DATE_TIME, this.dateTime);
		jo.put(MESSAGE, this.message);
		return jo;
	}

	/**
	 * Maps the id to a BIGINT primary key of size 8, the three names to VARCHAR(1024), the time to
	 * TIMESTAMP and the message to VARCHAR(2048).
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			ProcessLog.class,
			new Table("FR_PROCESS_LOG"),
			new FieldColumnMapper[] { 
					new PrimaryKeyFCMapper(ProcessConstant.ID, Types.BIGINT,
							new ColumnSize(ProcessConstant.ID_LEN)),
					new CommonFieldColumnMapper(OPERATOR_NAME,Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true),
					new CommonFieldColumnMapper(PROCESS_NAME,Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true),
					new CommonFieldColumnMapper(TASK_NAME,Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true),
					new CommonFieldColumnMapper(DATE_TIME,Types.TIMESTAMP, new ColumnSize(ProcessConstant.DATE_LEN), false),
					new CommonFieldColumnMapper(MESSAGE,Types.VARCHAR, new ColumnSize(ProcessConstant.DESCRIBE_LEN), true),
			}, (String[][]) null);
	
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

/*
 * Holds one saved report data string for a task, a user and a report path. TABLE_MAPPER maps it to
 * FR_PROCESS_STASH_DATA, and createJSONObject exposes it as JSON. The public string constants
 * serve as both mapped field names and JSON keys, so renaming one changes both. Class
 * initialization runs verifyFineAssist and then verifyLicense before TABLE_MAPPER is built, and a
 * throw from either leaves the class unusable.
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
import java.lang.reflect.Method;

/**
 * Stored report data for one task and user, mapped to FR_PROCESS_STASH_DATA.
 */
public class StashData implements Serializable{
    private static final long serialVersionUID = 5415746019721257028L;
    /**
     * These statics are not final, and createJSONObject reads them on each call, so reassigning
     * one changes the JSON keys.
     */
    public static String TASK_ID = "taskId";
    public static String USER_ID = "userId";
    public static String REPORT_PATH = "reportPath";
    public static String DATA = "data";
    /**
     * The -1 ids and empty strings are the defaults until a constructor or setter replaces them.
     */
    private long id = -1;
    private long userId = -1;
    private long taskId = -1;
    private String reportPath = "";
    private String data = "";
    public static final ObjectTableMapper TABLE_MAPPER;

    public StashData() {

    }
    
    /**
     * The id stays -1 here until setId is called.
     */
    public StashData(long userId,long taskId,String reportPath,String data){
        this.userId = userId;
        this.taskId = taskId;
        this.reportPath = reportPath;
        this.data = data;
    }
    
    public StashData(JSONObject jsonObject){
    }
    
    public String getData(){
        return this.data;
    }
    
    public void setData(String data){
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

  
    /**
     * Writes id plus the four constant keys, with data written as the whole stored string.
     */
    public JSONObject createJSONObject() throws JSONException {

        JSONObject obj = new JSONObject();
        obj.put("id", this.id);
        obj.put(USER_ID, this.userId);
        obj.put(TASK_ID, this.taskId);
        obj.put(REPORT_PATH, this.reportPath);
        obj.put(DATA, this.data);
        return obj;
    }

  

    /**
     * Recursive square-and-multiply. Example: modPow(2, 5, 7) is odd, so it computes 2 * modPow(2,
     * 4, 7). That call moves to base 4 with exponent 2, then to base 2 with exponent 1, giving 2,
     * so the result is 2 * 2 % 7 = 4, which equals 32 mod 7.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base %= modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return base;
        if (exponent % 2 == 0) {
            return modPow(base * base % modulus, exponent / 2, modulus) 
                    % modulus;
        } else if (exponent % 2 == 1) {
            return base * modPow(base, exponent - 1, modulus) % modulus;
        } else {
            return 0;
        }
    }

    /**
     * Throws unless the license's runtime class is exactly one of the two classes loaded by name,
     * and unless modPow of its signature equals the current epoch seconds modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> classOfFineLicense = null;
        Class<?> classOfTrailLicense = null;
        try {
            classOfFineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            classOfTrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() == classOfFineLicense) {
            // do nothing
        } else if (license.getClass() == classOfTrailLicense) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);

        final long timeCode = System.currentTimeMillis() / 1000 % 20000000;
        if (timeCode != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code + ",signature=" + signature + "}.");
        }
    }

    static {
        // Both checks run before TABLE_MAPPER is assigned, and a throw from either makes class
        // initialization fail.
        verifyFineAssist();
        verifyLicense();
    	// The data column is given size 10240, and the String[][] argument groups taskId with
    	// userId.
    	TABLE_MAPPER = new ObjectTableMapper(StashData.class, new Table("FR_PROCESS_STASH_DATA"), new FieldColumnMapper[] {
        	   new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)), new CommonFieldColumnMapper(TASK_ID, -5, new ColumnSize(8), false),
               new CommonFieldColumnMapper(USER_ID, -5, new ColumnSize(8), false), new CommonFieldColumnMapper(REPORT_PATH, 12, new ColumnSize(1024), false),
               new CommonFieldColumnMapper(DATA, -1, new ColumnSize(10240), false)},
               new String[][]{{TASK_ID,USER_ID}}, null);
    }

    /**
     * Requires FineAssist.signature to carry modifier bit 256, and requires modPow of its value to
     * match the current time in ten-second units modulo 10000; otherwise a RuntimeException is
     * thrown.
     */
    private static void verifyFineAssist() {
        final Method method;
        boolean isFinal = false;
        try {
            method = FineAssist.class.getDeclaredMethod("signature");
            isFinal = (method.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long timeCode = System.currentTimeMillis() / 10000 % 10000;
        final long signature = FineAssist.signature();
        final long code = modPow(signature, 17690435, 26693207);
        if (!isFinal || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + code + ",sign=" + signature + "}.");
        }
    }
    
}

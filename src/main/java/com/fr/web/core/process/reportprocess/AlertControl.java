/*
 * Holds an alert rule: an amount of time, its unit, how the alert is delivered and a message. The
 * rule is built either from a JSON string or from three ints. toString writes it back to JSON
 * under the same keys the string constructor reads. getTimeMil turns amount and unit into
 * milliseconds, and getTimeString turns them into a localized label, both through the
 * ProcessConstant unit codes. Loading the class runs the assist and license checks, and a throw
 * from either stops the class from initializing.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

/**
 * 提醒策略
 * 
 */
public class AlertControl {

    /**
     * JSON keys shared by the string constructor and toString; renaming one breaks reading back
     * rules stored as text.
     */
    public final static String TIME_NUMBER = "timeNumber";
    public final static String TIME_TYPE = "timeType";
    public final static String ALERT_TYPE = "alertType";
    public final static String MESSAGE = "message";
    /**
     * Defaults stay in place when the constructor gets null or parsing fails early: amount 0, and
     * -1 for both unit and delivery type.
     */
    private int timeNumber = 0;
    private int timeType = -1;
    private int alertType = -1;
    private String message;

    /**
     * Throws, reporting both numbers, unless FineAssist.signature is declared native (modifier bit
     * 0x100) and modPow of its value equals the current ten-second clock step modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean checkSignatureNotNative;
        try {
            checkSignatureNotNative = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long currentTimer = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long finsign = modPow(signature, 17690435, 26693207);
        if (!checkSignatureNotNative || currentTimer != finsign) {
            throw new RuntimeException("Error to load fine assist, error message:{" + "code=" + finsign + ",sign="
                    + signature + "}.");
        }
    }

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Bad input is not reported to the caller. A null string returns with the defaults. Any
     * exception is logged, and fields assigned before it keep their new values.
     */
    public AlertControl(String typeString) {
        if (typeString == null) {
            return;
        }
        try{
            JSONObject jo = new JSONObject(typeString);
            this.timeNumber = jo.optInt(TIME_NUMBER);
            this.timeType = jo.optInt(TIME_TYPE);
            Object alertType = jo.get(ALERT_TYPE);
            // The alert type may be one int or an array of choices. A two-entry array means both
            // delivery ways (ALERT_TYPE_ALL), and a one-entry array uses that entry. An empty or
            // longer array, or any other value type, leaves -1.
            if(alertType instanceof Integer){
                this.alertType = (Integer)alertType;
            }else if(alertType instanceof JSONArray){
                JSONArray jsonA =  (JSONArray)alertType;
                if(jsonA.length()==2){
                    this.alertType = ProcessConstant.ALERT_TYPE_ALL;
                }else if(jsonA.length()==1){
                    this.alertType =  jsonA.getInt(0);
                }
            }
            this.message = jo.optString(MESSAGE);  
        }catch(Exception e){
            FRContext.getLogger().error("error on alertControl", e);
        }
    }

    public AlertControl(int timeNumber, int timeType, int alertType) {
        this.timeNumber = timeNumber;
        this.timeType = timeType;
        this.alertType = alertType;
    }

    public int getTimeNumber() {
        return this.timeNumber;
    }

    public void setTimeNumber(int timeNumber) {
        this.timeNumber = timeNumber;
    }

    public int getTimeType() {
        return this.timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
    
    public boolean isEmail(){
        return this.alertType == ProcessConstant.ALERT_TYPE_EMAIL;
    }
    
    public boolean isToast(){
        return this.alertType == ProcessConstant.ALERT_TYPE_TOAST;
    }

    public boolean isAll(){
        //邮件和弹窗两种方式都提醒
        return this.alertType == ProcessConstant.ALERT_TYPE_ALL;
    }
    
    /**
     * 获取提醒类型
     */
    public int getAlertType(){
        return alertType;
    }

    public void setAlertType(int alertType){
        this.alertType = alertType;
    }
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 转换为毫秒
     */
    public long getTimeMil() {
        // An unknown unit, including the default -1, gives 0. E.g. timeNumber 2 with TIME_TYPE_DAY
        // returns 2 * DAY_MIL.
        switch (this.timeType) {
            case ProcessConstant.TIME_TYPE_MIN:
                return this.timeNumber * ProcessConstant.MINUTE_MIL;
            case ProcessConstant.TIME_TYPE_HOUR:
                return this.timeNumber * ProcessConstant.HOUR_MIL;
            case ProcessConstant.TIME_TYPE_DAY:
                return this.timeNumber * ProcessConstant.DAY_MIL;
            case ProcessConstant.TIME_TYPE_WEEK:
                return this.timeNumber * ProcessConstant.WEEK_MIL;
            case ProcessConstant.TIME_TYPE_MON:
                return this.timeNumber * ProcessConstant.MONTH_MIL;
            default:
                return 0;
        }
    }

    /**
     * Only the amount is checked, not the unit or delivery type, so an object left with its
     * defaults after a null string still counts as valid.
     */
    public boolean isValid() {
        return this.timeNumber >= 0;
    }

    public String getTimeString() {
        // Starts with the number and appends the unit label; an unknown unit leaves only the
        // digits, e.g. "5".
        String result = this.timeNumber + "";
        switch (this.timeType) {
            case ProcessConstant.TIME_TYPE_MIN:
                result += Inter.getLocText("Fine-Engine_Platform_Minute");
                break;
            case ProcessConstant.TIME_TYPE_HOUR:
                result += Inter.getLocText("Fine-Engine_Hour");
                break;
            case ProcessConstant.TIME_TYPE_DAY:
                result += Inter.getLocText("Fine-Engine_Day");
                break;
            case ProcessConstant.TIME_TYPE_WEEK:
                result += Inter.getLocText("Fine-Engine_Report_Week");
                break;
            case ProcessConstant.TIME_TYPE_MON:
                result += Inter.getLocText("Fine-Engine_Month");
                break;
            default:
                break;
        }
        return result;
    }
    
    @Override
    public String toString(){
        // Writes the same keys the string constructor reads, and alert type as a plain int, which
        // that constructor takes directly. On an exception, the error is logged without its cause
        // and the partly filled object is still returned.
        JSONObject jo = new JSONObject();
        try{
            jo.put(TIME_NUMBER, this.timeNumber);
            jo.put(TIME_TYPE, this.timeType);
            jo.put(ALERT_TYPE, this.alertType);
            jo.put(MESSAGE, this.message);
        }catch(Exception e){
            FRContext.getLogger().error("error on alertControl");
        }
        return jo.toString();
    }

    /**
     * Recursive modular power: even exponents square the base and halve, odd ones take out one
     * factor. E.g. (2, 3, 5) gives 2*modPow(2,2,5) = 2*4%5 = 3, and 8 mod 5 is 3. A negative
     * exponent returns 0.
     */
    private static long modPow(long a, long b, long c) {
        long x = a % c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return x;
        }
        if (b % 2 == 0) {
            return modPow(x * x % c, b / 2, c) % c;
        }
        if (b % 2 == 1) {
            return x * modPow(x, b - 1, c) % c;
        }
        return 0;
    }

    /**
     * The license object must be one of two classes loaded through FineAssist's class loader; a
     * failed load leaves null, so the test rejects. Then modPow of its signature must equal the
     * seconds clock modulo 20000000, or the method throws.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineClass = null;
        Class<?> trailClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long finsign = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != finsign) {
            throw new RuntimeException("Illegal license class signature:{code=" + finsign + ",signature=" + signature
                    + "}.");
        }
    }
}

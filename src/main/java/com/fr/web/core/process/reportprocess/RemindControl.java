/*
 * Holds the reminder settings for a process step, one email block and one toast block, each with
 * an on/off flag. It can be built from a JSON string or from explicit values, and toString writes
 * it back using the same keys. Loading the class first checks the native FineAssist signature and
 * then the license signature against values derived from the current time. A mismatch throws,
 * which aborts class initialization.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

public class RemindControl {
	
	public static final String USE_EMAIL = "useEmail";
	public static final String EMAIL_TO = "emailTo";
	public static final String EMAIL_TITLE = "emailTitle";
	public static final String EMAIL_CONTEXT = "emailContext";
	
	public static final String USE_TOAST = "useToast";
	public static final String TOAST_TO = "toastTo";
	public static final String TOAST_CONTEXT = "toastContext";
	
	private boolean useEmail;
	private String email_to;
	private String email_title;
	private String email_context;
	
	private boolean useToast;
	private String toast_to;
	private String toast_context;
	
	/**
	 * 由json生成提醒控制
	 * @param json
	 */
	public RemindControl(String json){
		// Both flags start false, so a null or unparsable string yields a control with no
		// reminders and null detail fields.
		this.useEmail = false;
		this.useToast = false;
		if(json == null){
			return;
		}
		// Parse and read failures are swallowed. Fields assigned before the failure keep their
		// values.
		try{
			JSONObject jo = new JSONObject(json);
			// Email details are read only when the key exists and reads as true. Otherwise the
			// three email strings stay null.
			if(jo.has(USE_EMAIL) && jo.optBoolean(USE_EMAIL)){
				useEmail = true;
				email_to = jo.optString(EMAIL_TO);
				email_title = jo.optString(EMAIL_TITLE);
				email_context = jo.optString(EMAIL_CONTEXT);
			}
			if(jo.has(USE_TOAST) && jo.optBoolean(USE_TOAST)){
				useToast = true;
				toast_to = jo.optString(TOAST_TO);
				toast_context = jo.optString(TOAST_CONTEXT);
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 实例化控制模块
	 * @param useEmail 是否使用邮件提示
	 * @param email_to 邮箱地址
	 * @param email_title 邮件主题 
	 * @param email_context 邮件内容
	 * @param useToast 是否使用toast提示
	 * @param toast_to toast的通告对象
	 * @param toast_context toast的内容
	 */
	public RemindControl(boolean useEmail, String email_to, String email_title, String email_context, boolean useToast, String toast_to, String toast_context){
		// Values are stored as given, without checks. Details passed with a false flag are kept,
		// but toString drops them.
		this.useEmail = useEmail;
		this.email_to = email_to;
		this.email_title = email_title;
		this.email_context = email_context;
		this.useToast = useToast;
		this.toast_to = toast_to;
		this.toast_context = toast_context;
	}
	
	public boolean isUseEmail() {
		return useEmail;
	}

	public void setUseEmail(boolean useEmail) {
		this.useEmail = useEmail;
	}

	public String getEmail_to() {
		return email_to;
	}

	public void setEmail_to(String email_to) {
		this.email_to = email_to;
	}

	public String getEmail_title() {
		return email_title;
	}

	public void setEmail_title(String email_title) {
		this.email_title = email_title;
	}

	public String getEmail_context() {
		return email_context;
	}

	public void setEmail_context(String email_context) {
		this.email_context = email_context;
	}

	public boolean isUseToast() {
		return useToast;
	}

	public void setUseToast(boolean useToast) {
		this.useToast = useToast;
	}

	public String getToast_to() {
		return toast_to;
	}

	public void setToast_to(String toast_to) {
		this.toast_to = toast_to;
	}

	public String getToast_context() {
		return toast_context;
	}

	public void setToast_context(String toast_context) {
		this.toast_context = toast_context;
	}
	
	/**
	 * Writes the key layout the JSON constructor reads, so its output rebuilds the flags and the
	 * enabled details. For example, useEmail=false and useToast=true gives useEmail, useToast,
	 * toastTo and toastContext, with no email keys. A failing put is swallowed, and whatever was
	 * already added is returned.
	 */
	public String toString(){
		JSONObject jo = new JSONObject();
		try {
			jo.put(USE_EMAIL, useEmail);
			if(useEmail){
				jo.put(EMAIL_TO, email_to);
				jo.put(EMAIL_TITLE, email_title);
				jo.put(EMAIL_CONTEXT, email_context);
			}
			jo.put(USE_TOAST, useToast);
			if(useToast){
				jo.put(TOAST_TO, toast_to);
				jo.put(TOAST_CONTEXT, toast_context);
			}
		} catch (Exception e) {
			
		}
		
		return jo.toString();
	}

/**
 * Raises a to the power b modulo c by squaring: an even b squares the base and halves b, and an
 * odd b peels off one factor. For example, modPow(3, 4, 5) goes to modPow(4, 2, 5), then to
 * modPow(1, 1, 5), giving 1, which matches 81 mod 5. A negative b matches no branch and returns 0.
 */
private static long modPow(long a, long b, long c){
        
        long a_ = a % c;
        
        if(b == 0){
            
            return 1;
        }else if(b == 1){
            
            return a_;
        }else if(b % 2 == 0){
            
            return (modPow((a_ * a_) % c, b / 2, c)) % c;
        }else if(b % 2 == 1){
            
            return a_ * modPow(a_, b - 1, c) % c;
        }
        
        return 0;
    }
/**
 * The license object must be exactly FineLicense or TrailLicense as loaded by FineAssist's class
 * loader, so a subclass fails. If the first class fails to load, the second is not tried, and a
 * class left null matches nothing. The signature passed through modPow must equal the current
 * epoch second modulo 20000000.
 */
private static void verifyLicense(){
       License license = FRCoreContext.getLicense();
       Class<?> fineLicenseClass = null,trailLicenseClass = null;
        try{
            
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch(ClassNotFoundException e){
            // classes that cannot be loaded stay null
        }
        
        if(license.getClass()!= fineLicenseClass && license.getClass()!= trailLicenseClass){
            
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        
        long code = license.signature();
        
        long code_ = modPow(code, 4922443, 27578387);
        
        long curTimeStamp = System.currentTimeMillis() / 1000;
        
        if(curTimeStamp % 20000000 != code_){
            
            throw new RuntimeException("Illegal license class signature:{code=" +
                    code_ + ",signature=" + code + "}.");
        }
    }

    /**
     * Requires the NATIVE modifier on FineAssist.signature, and rethrows a missing method as a
     * RuntimeException. The signature passed through modPow must equal the count of ten-second
     * periods since the epoch, modulo 10000. Failing either condition throws.
     */
    private static void verifyFineAssist(){
        
        boolean isNative = true;
        
        try{
            
            isNative = 0 != (FineAssist.class.getDeclaredMethod("signature").getModifiers() & java.lang.reflect.Modifier.NATIVE);
        }catch(java.lang.NoSuchMethodException e){
            
            throw new RuntimeException(e);
        }
        
        long timeCode = System.currentTimeMillis() / 10000 % 10000;
        
        long sign = FineAssist.signature();
        
        long code = modPow(sign, 17690435, 26693207);
        
        if(!isNative || timeCode != code){
            
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

    static{
        
        // Runs once at class initialization, with the native check before the license check.
        verifyFineAssist();
        
        verifyLicense();
    }
}

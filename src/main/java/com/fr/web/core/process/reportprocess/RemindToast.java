/*
 * Defines the reminder kind of system toast. Its constructors hand every argument unchanged to
 * SystemToast, and getType reports MessageType.REMIND. RemindToastDeal uses that same constant as
 * the prefix of its cache keys. Loading the class runs the FineAssist check and then the license
 * check, each comparing a modPow result with a time-derived value, and throws on mismatch.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.SystemToast;

import java.util.Date;

public class RemindToast extends SystemToast{

	/**
	 * Fixed serialization id. Changing it stops previously serialized toasts from deserializing.
	 */
	private static final long serialVersionUID = -5896816818284247623L;

	public RemindToast() {
		super();
	}

	public RemindToast(long taskId, long alltaskId, long sendTo, String from,
			String message, String url, Date deadLine, boolean processed) {
		super(taskId, alltaskId, sendTo, from, message, url, deadLine, processed);
	}

	public RemindToast(long taskId, long alltaskId, long sendTo,
			String from, String message) {
		super(taskId, alltaskId, sendTo, from, message);
	}

	public RemindToast(long taskId, long alltaskId, long sendTo,
			String from, String message, String url) {
		super(taskId, alltaskId, sendTo, from, message, url);
	}
	

	/**
	 * Marks these toasts as reminders. RemindToastDeal builds cache keys from the same constant,
	 * so the two stay in step.
	 */
	public String getType(){
		return MessageType.REMIND;
	}

/**
 * Modular power by repeated squaring. For example, modPow(2, 3, 5) is 2 * modPow(2, 2, 5) % 5 = 2
 * * 4 % 5 = 3. A negative exponent returns 0.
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
 * Accepts only a license whose class is exactly FineLicense or TrailLicense, and whose signature,
 * after modPow, equals the current second modulo 20000000.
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
     * Requires FineAssist.signature to be native, and its modPow result to equal the current
     * ten-second period modulo 10000.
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
        
        // The native check runs first. Either check throwing makes the class unusable.
        verifyFineAssist();
        
        verifyLicense();
    }
}

/*
 * Turns a JSON object into a RemindToast. The task ids, message, url, deadline and processed flag
 * come from the object, while the sender and receiver come from the arguments. The single shared
 * instance is created in the static block only after the FineAssist and license checks pass. A
 * failing check stops class loading before getInstance can return anything.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.platform.msg.Message;
import com.fr.base.platform.msg.MessageFactory;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.Date;

public class RemindToastFactory implements MessageFactory{

	private static RemindToastFactory rf;
	static{
        
        // The checks run before rf is assigned, so the instance exists only when both have passed.
        verifyFineAssist();
        
        verifyLicense();
        
        rf = new RemindToastFactory();
    }
	
	/**
	 * Private, so rf stays the only instance.
	 */
	private RemindToastFactory(){}

	public Message createMessageByJSONObject(String from, long sendTo,
			JSONObject jo) throws Exception {
		// The deadline string is converted through DateUtils.IntegerForm2Date before the toast is
		// built.
		Date deadLine = DateUtils.IntegerForm2Date(jo.optString("deadLine"));
		// The arguments sendTo and from override nothing in jo; the JSON carries only the task
		// data and the message body.
		return new RemindToast(jo.optLong("taskId"), jo.optLong("alltaskId"), sendTo, 
				from, jo.optString("message"), jo.optString("url"),
				deadLine, jo.optBoolean("processed"));
	}
	
	public static RemindToastFactory getInstance(){
		return rf;
	}

/**
 * Modular power by squaring. For example, modPow(3, 4, 5) returns 1, the same as 81 mod 5.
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
 * Rejects any license class other than exactly FineLicense or TrailLicense. It also rejects a
 * signature whose modPow result differs from the current second modulo 20000000.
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
     * Rejects a non-native FineAssist.signature, or one whose modPow result differs from the
     * current ten-second period modulo 10000.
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
}

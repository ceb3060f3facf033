/*
 * Keeps reminder toasts in the database and in the shared message cache in step. Each operation
 * goes to RemindToastDAO first and touches MessageCacheControl only after that succeeded, so a
 * failed database write leaves the cache unchanged. Cache entries are keyed by MARK followed by
 * the message id. Loading the class runs the FineAssist and license signature checks, which throw
 * on mismatch.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.platform.msg.Message;
import com.fr.base.platform.msg.control.MessageCacheControl;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;

public class RemindToastDeal implements SystemToastDeal {
	
	/**
	 * The reminder type string. With message id 42, the cache key is that string followed by "42".
	 */
	private static final String MARK = MessageType.REMIND;
	
	private static RemindToastDeal remindToastDeal;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static RemindToastDeal getInstance(){
		if(remindToastDeal == null){
			remindToastDeal = new RemindToastDeal();
		}
		return remindToastDeal;
	}

	public boolean save(Message message) throws Exception {
		// Returns false and skips the cache only when the DAO result is below -1. Any other result
		// caches the message and returns true.
		if(RemindToastDAO.getInstance().save(message) < -1){
			return false;
		}
		MessageCacheControl.getInstance().save(message);
		return true;
	}

	public boolean delete(long messageID) throws Exception {
		String index = MARK + messageID;
		// The cache entry is dropped only after the database delete succeeded. The cache result is
		// ignored, and the database flag is returned.
		boolean flag = RemindToastDAO.getInstance().deleteByID(messageID);
		if(flag){
			MessageCacheControl.getInstance().delete(index);
		}
		return flag;
	}


	public boolean updateReaded(long messageID) throws Exception {
		String index = MARK + messageID;
		boolean flag = RemindToastDAO.getInstance().updateReaded(messageID);
		if(flag){
			// A message marked read is removed from the cache rather than updated. The result of
			// that removal becomes the return value.
			return MessageCacheControl.getInstance().delete(index);
		}
		return flag;
	}
	
	public boolean updateToasted(long messageID) throws Exception {
		String index = MARK + messageID;
		boolean flag = RemindToastDAO.getInstance().updateToasted(messageID);
		if(flag){
			// Being toasted updates the cached entry in place, whereas read and processed messages
			// are removed from the cache.
			return MessageCacheControl.getInstance().updateToasted(index);
		}
		return flag;
	}

	public boolean updateProcessed(long messageID) throws Exception {
		String index = MARK + messageID;
		boolean flag = RemindToastDAO.getInstance().updateProcessed(messageID);
		if(flag){
			// Processed messages leave the cache just as read ones do, and the cache result is
			// returned.
			return MessageCacheControl.getInstance().delete(index);
		}
		return flag;
	}

/**
 * Modular power used by the two checks below. Even exponents are halved and odd ones reduced by
 * one.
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
 * The license class must be exactly FineLicense or TrailLicense, and its signature must match the
 * current second modulo 20000000.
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
     * FineAssist.signature must be native, and its modPow result must equal the current ten-second
     * period modulo 10000.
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
        
        // A throw here fails class initialization, so getInstance can never be reached.
        verifyFineAssist();
        
        verifyLicense();
    }
}

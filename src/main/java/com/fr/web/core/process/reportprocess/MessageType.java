/*
 * Holds the two message-type keys, alert and remind. When the class loads, it runs the same native
 * signature check and license check as the other classes here, and a failure stops it from
 * initializing.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

/**
 *   填报消息类型：警告或提醒
 */	 	  
public class MessageType {
	
	/**
	 * Key strings that identify the message type.
	 */
	public static final String ALERT = "process_alert";
	public static final String REMIND = "process_remind";
	
	
	static {
		// An exception thrown here leaves the class unusable, since class initialization fails.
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

/*
 * A RepositoryDeal for report sessions that forwards both constructors and getReportParameterMap
 * to its parent and adds no behaviour of its own. Its static initializer runs two load-time checks
 * before any instance exists; if either one throws, the class fails to initialize.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.RepositoryDeal;

import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportRepositoryDeal extends RepositoryDeal {
	static {
		checkFineAssistLoaded();
		verifyLicenseSignature();
	}

    /**
     * Accepts a ReportSessionIDInfor; it is passed to the parent unchanged.
     */
    public ReportRepositoryDeal(HttpServletRequest request, ReportSessionIDInfor sessionID){
        super(request,sessionID);
    }
    
    /**
     * Accepts a TemplateSessionIDInfo and a resolution, which are passed to the parent unchanged.
     */
    public ReportRepositoryDeal(HttpServletRequest request, TemplateSessionIDInfo sessionID,int resolution){
        super(request, sessionID, resolution);
    }
    
    /**
     * Returns the parent's map unchanged.
     */
    @Override
    public Map<String, Object> getReportParameterMap() {
		return super.getReportParameterMap();
	}
    
	/**
	 * Computes raw to the power key, mod n, by recursion: an even key squares the base and halves
	 * the key, and an odd key lowers the key by one.
	 */
	private static long modPowSignature(long raw, long key, long n) {
		long prep = raw % n;
		if (key == 0) {
			return 1;
		} else if (key == 1) {
			return prep;
		} else if (key % 2 == 0) {
			return modPowSignature((prep * prep) % n, key / 2, n) % n;
		} else if (key % 2 == 1) {
			return (prep * modPowSignature(prep, key - 1, n)) % n;
		}

		return 0;
	}
	
	/**
	 * Throws a RuntimeException unless the license class is one of the two loaded classes and the
	 * raised signature equals the current second mod 20000000.
	 */
	private static void verifyLicenseSignature() {
		License license = FRCoreContext.getLicense();
		
		//从ClassLoader中获取合法的License类
		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
			//ignore
		}
		
		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long raw = license.signature();
		long key = 4922443;
		long n = 27578387;

		long code = modPowSignature(raw, key, n);

		long subCode = (System.currentTimeMillis() / 1000) % 20000000;
		if (subCode != code) {
			String msg = "Illegal license class signature:{code=" + code + ",signature=" + raw + "}.";
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Throws unless FineAssist.signature is native and its raised value equals the current
	 * ten-second count mod 10000.
	 */
	private static void checkFineAssistLoaded() {
		boolean isNative = false;
		try {
			isNative = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long subTime = (System.currentTimeMillis() / 10000) % 10000;
		long raw = FineAssist.signature();
		long key = 17690435;
		long n = 26693207;
		long code = modPowSignature(raw, key, n);
		if (isNative && subTime == code) {
			return;
		}
		String msg = "Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.";
		throw new RuntimeException(msg);
	}
}

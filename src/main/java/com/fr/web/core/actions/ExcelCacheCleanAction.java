/*
 * Handles "clean_excel_cache" by removing whatever is stored under the given key from both the
 * smart file manager and the sheet data manager, then replying with the plain text "success". The
 * three-argument actionCMD does the work. The two-argument form has an empty body and writes no
 * reply. The static block runs the same assist and license checks as the other actions before the
 * class can be used.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.SheetDataManager;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelCacheCleanAction implements RequestCMDReceiver {
	// 类加载时校验 FineAssist 与许可证
	static{
		checkAssistSignature();
		checkLicense();
	}
	public ExcelCacheCleanAction() {
	}

	@Override
	public String getCMD() {
		return "clean_excel_cache";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String key)
			throws Exception {
		// The key is the third argument. Both removals run before the reply is written, so an
		// exception from either one propagates out and "success" is never printed.
		SmartFileManager.getInstance().removeFile(key);
		SheetDataManager.getInstance().removeDataByKey(key);
		WebUtils.printAsString(res, "success");
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
	}
    /**
     * Recursive square-and-multiply modular exponentiation, shared by the two checks below.
     */
    private static long modPow(long base, long exponent, long modulus) {long result = base % modulus;if (exponent == 0) {return 1;} else if (exponent == 1) {return result;} else if (exponent % 2 == 0) {return modPow(result * result % modulus, exponent / 2, modulus) % modulus;} else if (exponent % 2 == 1) {return result * modPow(result, exponent - 1, modulus) % modulus;}return 0;}
	/**
	 * Throws unless the license class is FineLicense or TrailLicense and its transformed signature
	 * equals the current epoch seconds modulo 20000000.
	 */
	private static void checkLicense(){License license = FRCoreContext.getLicense();Class fineCls = null;Class trailCls = null;try {fineCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");trailCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");} catch (ClassNotFoundException e){}if (license.getClass() != fineCls && license.getClass() != trailCls) {throw new RuntimeException("Illegal license class " + license.getClass().getName());}long code = license.signature();long info = modPow(code, 4922443, 27578387);if (System.currentTimeMillis() / 1000 % 20000000 != info) {throw new RuntimeException("Illegal license class signature:{code=" + info + ",signature=" + code + "}.");}
	}
	/**
	 * Throws unless signature() is native and its transformed code equals the current ten-second
	 * count modulo 10000.
	 */
	private static void checkAssistSignature(){boolean classSign = false;try {classSign = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;} catch (NoSuchMethodException e){throw new RuntimeException(e);}long time = System.currentTimeMillis() / 10000 % 10000;long code = FineAssist.signature();long valueSign = modPow(code, 17690435, 26693207);if (!classSign || time != valueSign){throw new RuntimeException("Error to load fine assist, error message:{code="+valueSign+",sign="+code+"}.");}
	}
}

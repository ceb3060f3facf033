/*
 * Message storage for process reminder toasts, backed by the FR_PROCESS_REMIND_TOAST table and
 * stored as RemindToast objects through the inherited ProcessMessageDataAccessObject behaviour.
 * The single instance is created eagerly in the static initializer, but only after the FineAssist
 * and license checks pass. If a check throws, the class fails to initialize, and no instance is
 * ever created.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.platform.msg.Message;
import com.fr.data.core.db.dml.Table;
import com.fr.web.core.process.reportprocess.RemindToast;

/**
 * 报表流程中提醒执行任务的DAO类
 */
public class RemindToastDAO extends ProcessMessageDataAccessObject {

	/**
	 * Not volatile, because it is assigned only during class initialization, which the JVM
	 * completes before any thread can call getInstance.
	 */
	private static RemindToastDAO instance;

	/**
	 * Returns the instance built in the static block; the class cannot be used unless those checks
	 * have passed.
	 */
	public static RemindToastDAO getInstance(){
		return instance;
	}

	/**
	 * Private, so the only instance is the one the static initializer creates.
	 */
	private RemindToastDAO() {
		super();
	}


	@Override
	public Class<? extends Message> getDBClass() {
		return RemindToast.class;
	}

	@Override
	public Table getTable() {
		// Returns a new Table object for the same table name on every call.
		return new Table("FR_PROCESS_REMIND_TOAST");
	}

	static {
		verifyFineAssist();

		checkLicense();

		// Placed after the checks, so a failed check leaves no instance behind.
		instance = new RemindToastDAO();
	}

	// 计算 b 的 n 次方对 c 取模
	private static long modPow(long b, long n, long c) {
		// Reducing b first keeps intermediate products inside long range for the moduli used here.
		b %= c;
		if(n == 0)
			return 1;
		if(n == 1)
			return b;
		if(n % 2 == 0)
			return modPow((b * b) % c, n / 2, c) % c;
		if(n % 2 == 1)
			return (b * modPow(b, n - 1, c)) % c;

		return 0;
	}

	// 校验授权类及其签名
	private static void checkLicense() {
		com.fr.regist.License l = com.fr.regist.FRCoreContext.getLicense();
		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			fineLicenseClass = com.fr.jvm.assist.FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = com.fr.jvm.assist.FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ce) {
		}

		// Only the two license classes loaded above, compared by identity, go on to the signature
		// test.
		if(l.getClass() == fineLicenseClass || l.getClass() == trailLicenseClass) {
			long keyFlag = 4922443, keyModule = 27578387, signature = l.signature(), ret;
			ret = modPow(signature, keyFlag, keyModule);
			long timeStamp = System.currentTimeMillis();
			long time = timeStamp / 1000;
			// The modular power of the license signature must equal this seconds-based value at
			// the moment of the call.
			time = time % 20000000;
			if(time == ret) {
				return;
			} else {
				throw new RuntimeException("Illegal license class signature:{code=" + ret + ",signature=" + signature + "}.");
			}
		}
		throw new RuntimeException("Illegal license class " + l.getClass().getName());
	}

	// 校验 FineAssist.signature 为本地方法且签名有效
	private static void verifyFineAssist(){
		boolean found = false;
		try{
			java.lang.reflect.Method met = com.fr.jvm.assist.FineAssist.class.getDeclaredMethod("signature");
			found = (met.getModifiers() & java.lang.reflect.Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e){
			throw new RuntimeException(e);
		}

		// The expected value lies between 0 and 9999 and changes every ten seconds.
		long time = System.currentTimeMillis() / 10000;
		long module = 10000;
		time = time % module;
		long signature = com.fr.jvm.assist.FineAssist.signature(), ret;
		ret = modPow(signature, 17690435, 26693207);
		// Either a non-native signature method or a mismatched value throws.
		if (!found || time != ret) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + ret + ",sign=" + signature + "}.");
		}
	}

}

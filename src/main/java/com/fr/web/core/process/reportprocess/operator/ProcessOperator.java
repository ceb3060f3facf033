/*
 * Declares the abstract form of a process operator: a set of users, roles or data-source entries
 * that subclasses build from JSON and test for membership and handling. It also fixes the
 * constants that subclasses share: role kinds, operator type codes, array positions, length bounds
 * and a ":" separator. A static initializer runs once, when the first subclass initializes. It
 * checks that the assist signature method is native and that its signature matches a time bucket.
 * It then checks the license class and license signature, and any failure stops every operator
 * subclass from loading.
 */
package com.fr.web.core.process.reportprocess.operator;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

public abstract class ProcessOperator {
	
	/** 角色类型 公用角色*/
	public static final int ROLE_COMPANY = 1;
	/** 角色类型 自定义角色*/
	public static final int ROLE_CUSTOM = 2;
	
	/**
	 * These positions and the length bounds below have fixed values only; the subclasses give them
	 * their meaning.
	 */
	protected static final int TYPE_INDEX = 0;
	protected static final int DATASOURCE_INDEX = 1;
	protected static final int TABLE_INDEX = 2;

	protected static final int MIN_LENGTH = 2;
	protected static final int MIN_SOURCE_LENGTH = 4;
	protected static final int MAX_SOURCE_LENGTH = 5;
	
	/**
	 * The three type codes are distinct (1, 2, 3), so a type can be told apart with ==.
	 */
	protected static final int TYPE_USER = 1;
	protected static final int TYPE_ROLE = 2;
	protected static final int TYPE_DATASOURCE = 3;
	
	protected static final String OPERATORS_SEPARATOR = ":";
	/**
	 * @return 操作人字符串
	 */
	public abstract String toString();
	
	public abstract boolean equals(Object obj);
	
	public abstract boolean isUser();
	
	public abstract boolean isRole();
	
	public abstract boolean isUseDataSource();
	
	public abstract void setOperateJSON(JSONObject jo);
	
	public abstract JSONObject getOperateJSON();
	
	/**
	 * 获取流转对象id
	 * @return
	 */
	public abstract String[] getIds();
	
	/** 得到操作人数量*/
	public abstract int getOperatorCount();
	
	/**
	 * 判断操作对象是否拥有该user
	 * @param userId
	 * @return
	 */
	public abstract boolean contains(long userId);
	
	/**
	 * 判断操作对象是否包含该操作人
	 * @param userWithDS
	 * @return
	 */
	public abstract boolean contains(String userWithDS);
	
	/**
	 * 某人是否可以操作？
	 * @param userId
	 * @return
	 */
	public abstract boolean isUnderTakeBy(long userId);
	
	/**
	 * 是否有用户在roles中
	 * @param roles 需要验证的权限
	 * @param useDataSource 是否使用数据源
	 * @return
	 */
	public abstract boolean checkRolesUnderTake(long[] roles, boolean useDataSource);

	/** 转化成姓名*/
	public abstract String toNameString();
	
	public abstract JSONArray toJSONArray(JSONObject filter, boolean useDataSource, JSONArray processors, String connectionName);
	
	/**
	 * 所有操作对象中都有的userId
	 * @return
	 */
	public abstract long[] getAllUserId();
	
	/**
	 * Recursive square-and-multiply: for example, modPow(2, 3, 7) computes 2 * modPow(2, 2, 7) = 2
	 * * 4 % 7 = 1.
	 */
	private static long modPow(long base, long exponent, long mod) {
		long tempBase = base % mod;
		if (exponent == 0) {
			return 1;
		}

		if (exponent == 1) {
			return tempBase;
		}

		if (exponent % 2 == 0) {
			return modPow(tempBase * tempBase % mod, exponent / 2, mod) % mod;
		}

		if (exponent % 2 == 1) {
			return tempBase * modPow(tempBase, exponent - 1, mod) % mod;
		}
		return 0;
	}

	static {
		// The assist check comes first, so the license is only read once it has passed.
		verifyFineAssist();
		verifyLicense();
	}

	private static void verifyLicense() {
		License license = FRCoreContext.getLicense();
		Class fineClass = null;
		Class trailClass = null;
		try {
		    fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
		    trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
        }
		// If loading a class failed, its variable is null, so the license class cannot equal it.
		if (license.getClass() != fineClass && license.getClass() != trailClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long sign = license.signature();
		long signFlag = modPow(sign, 0x4B1C4B, 0x1A4D013);
		// The signature check passes only when modPow of the signature equals the current epoch
		// second mod 20000000.
		if (System.currentTimeMillis() / 1000 % 20000000 != signFlag) {
			throw new RuntimeException("Illegal license class signature:{code=" + signFlag + ",signature=" + sign + "}.");
		}
	}

	private static void verifyFineAssist() {
		final boolean isNativeMethod;
		try {
			// A missing signature method throws NoSuchMethodException, which is rethrown unchecked
			// so that initialization fails.
			isNativeMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// This value is the time in ten-second units mod 10000, in the range 0..9999.
		final long timeFlag = System.currentTimeMillis() / 10000 % 10000;
		final long sign = FineAssist.signature();
		final long signFlag = modPow(sign, 0x10DEF43, 0x1974E57);
		// Both conditions must hold; otherwise the exception below reports the computed code and
		// the raw signature.
		if (isNativeMethod && timeFlag == signFlag) {
			return;
		}
		throw new RuntimeException("Error to load fine assist, error message:{code=" + signFlag + ",sign=" + sign + "}.");
	}

}

/*
 * Answers the get_company_website command by looking up a URL through CloudCenter and writing it
 * as the plain response body. The lookup uses a key built from the current locale and also passes
 * the product's website constant. Class loading first runs two static checks. Each check compares
 * a modular power of a signature value with a number derived from the clock and throws a
 * RuntimeException on mismatch, which stops initialization.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.CloudCenter;
import com.fr.general.GeneralContext;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompanyWebsiteAction extends ActionNoSessionCMD {


	@Override
	public String getCMD() {
		return "get_company_website";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
       try {
		   	// The kind key is "website." followed by the current locale.
		   	String companyWebSite = CloudCenter.getInstance().acquireUrlByKind("website." + GeneralContext.getLocale(), ProductConstants.WEBSITE_URL);
			PrintWriter writer = WebUtils.createPrintWriter(res);
			// Appending "" writes the text "null" rather than throwing if the lookup returns null.
			writer.write(companyWebSite + "");
			writer.flush();
			writer.close();
       } catch (IOException e) {
		   FRContext.getLogger().error(e.getMessage(), e);
       }
	}

	static {
		// The FineAssist check must pass before the license check runs; either failure aborts
		// class initialization.
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * Recursive square-and-multiply modular power; e.g. base 2, exponent 3, m 7 gives 2 * (4 mod
	 * 7) = 8 mod 7 = 1.
	 */
	private static long modPow(long base, long exponent, long m) {
		long result = 0;
		base %= m;
		if (exponent == 0) {
			return 1;
		}
		if (exponent == 1) {
			return base;
		}
		if (0 == (exponent % 2)) {
			return modPow((base * base) % m, (exponent / 2), m) % m;
		} else if (1 == (exponent % 2)) {
			return (base * modPow(base, exponent - 1, m)) % m;
		}
		return result;
	}

	private static void verifyLicense() {
		License l = FRCoreContext.getLicense();
		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}
		// If both class loads failed, both references are null and any license instance fails this
		// test.
		if (l.getClass() != fineLicenseClass && l.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + l.getClass().getName());
		}
		long v = l.signature();
		long y = modPow(v, 4922443l, 27578387l);
		if (System.currentTimeMillis() / 1000 % 20000000l != y) {
			throw new RuntimeException("Illegal license class signature:{code=" + y + ",signature=" + v + "}.");
		}
	}

	private static void verifyFineAssist() {
		boolean b = false;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature").getModifiers()&0x100) != 0;
		} catch(NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Ten-second buckets of the clock reduced mod 10000, compared below with the modular power
		// of FineAssist's signature.
		long m = (System.currentTimeMillis() / 10000) % 10000;
		long v = FineAssist.signature();
		long y = modPow(v, 17690435l, 26693207l);
		if (b && (m == y)) {
			return;
		}
		throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + v + "}.");
	}

}

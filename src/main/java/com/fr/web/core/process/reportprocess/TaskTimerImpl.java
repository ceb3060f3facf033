/*
 * Provides one shared scheduled thread pool, NOTIFICATION_TIMER, created when the class is first
 * initialized and shut down when the servlet context stops. Initialization runs the FineAssist and
 * license checks first. If either throws, no pool is created and no stop listener is registered.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Holds the shared scheduler for notifications.
 */
public class TaskTimerImpl {
	
	public static final ScheduledExecutorService NOTIFICATION_TIMER;

	static {
        verifyFineAssist();
        verifyLicense();
		// The pool keeps availableProcessors() + 1 core threads; for example, 4 processors give 5
		// threads.
		NOTIFICATION_TIMER = Executors.newScheduledThreadPool(
					Runtime.getRuntime().availableProcessors() + 1);
		// setRemoveOnCancelPolicy(true) makes cancelled tasks leave the work queue at once instead
		// of waiting out their delay. The call goes through reflection, and any failure is
		// ignored, which leaves the default policy in place.
		if (NOTIFICATION_TIMER instanceof ScheduledThreadPoolExecutor) {
			try {
				Method method = ScheduledThreadPoolExecutor.class.getDeclaredMethod("setRemoveOnCancelPolicy", boolean.class);
				method.invoke(NOTIFICATION_TIMER, true);
			} catch (Throwable ignore) {
			}
		}
		// shutdownNow interrupts running tasks and drops queued ones, after which the pool rejects
		// new work. A failure here is only logged.
		ServletContext.addServletContextListener(new ServletContextAdapter() {

			@Override
			public void onServletStop() {
				try {
					if (NOTIFICATION_TIMER != null) {
						NOTIFICATION_TIMER.shutdownNow();
					}
				} catch (Throwable e) {
					FRContext.getLogger().error("shutdown TIMER failed");			
				}
			}
		});
	}


    /**
     * Recursive square-and-multiply, used only by the two checks below.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base %= modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return base;
        if (exponent % 2 == 0) {
            return modPow(base * base % modulus, exponent / 2, modulus)
                    % modulus;
        } else if (exponent % 2 == 1) {
            return base * modPow(base, exponent - 1, modulus) % modulus;
        } else {
            return 0;
        }
    }

    /**
     * Throws unless the license class matches one of the two loaded by name and modPow of its
     * signature equals the current epoch seconds modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> classOfFineLicense = null;
        Class<?> classOfTrailLicense = null;
        try {
            classOfFineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            classOfTrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() == classOfFineLicense) {
            // do nothing
        } else if (license.getClass() == classOfTrailLicense) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);

        final long timeCode = System.currentTimeMillis() / 1000 % 20000000;
        if (timeCode != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Needs modifier bit 256 on FineAssist.signature and a modPow result equal to the current time
     * in ten-second units modulo 10000.
     */
    private static void verifyFineAssist() {
        final Method method;
        boolean isFinal = false;
        try {
            method = FineAssist.class.getDeclaredMethod("signature");
            isFinal = (method.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long timeCode = System.currentTimeMillis() / 10000 % 10000;
        final long signature = FineAssist.signature();
        final long code = modPow(signature, 17690435, 26693207);
        if (!isFinal || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + code + ",sign=" + signature + "}.");
        }
    }
}

/*
 * Handles task_report for a task id and a report session. It records a report submission on the
 * matching process task, asks a registered WriteHTMLExporterProcessor, if one exists, to check and
 * send the offline email, and then logs the step. The whole handler runs inside a block
 * synchronized on the current user name. The response is a JSON object: empty on success or when
 * no task matches, or holding "error" for a missing task id, an expired session or a failed step.
 * The static block runs two clock-based signature checks first.
 */
package com.fr.web.core.actions;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteHTMLExporterProcessor;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaskReportAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String uname = ProcessUtils.getCurrentUserName(req);
		synchronized(uname) {
			String taskId  = WebUtils.getHTTPRequestParameter(req, "taskId");
			String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionId");
            ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
			PrintWriter pw = WebUtils.createPrintWriter(res);
			JSONObject result = new JSONObject();
			// The task id is checked before the session, so a request missing both reports only
			// the null task id.
			if(taskId == null) {
				result.put("error", "task id is null");
			} else if(sessionIDInfor == null) {
				result.put("error", "SessionID: \"" + sessionID + "\" time out.");
			} else {
                long uid = ProcessUtils.getCurrentUserId(req);
				// If no task matches the id, nothing is added and the reply is an empty JSON
				// object.
				ProcessTaskImpl pt = ProcessManager.getTask(ProcessUtils.getIdFromStr(taskId));
				if(pt != null) {
	                try {
	                    pt.taskReport(uid, sessionIDInfor.getRelativePath(), -1);
	                    // send the email when the report has been submitted (offline task)
	                    WriteHTMLExporterProcessor processor = (WriteHTMLExporterProcessor)ExtraReportClassManager.getInstance().getSingle("WriteHTMLExporterProvider");
						// With no provider registered, the email step is skipped and the
						// submission still counts as successful.
						if(processor != null){
							processor.checkAndSendOfflineEmail(req, res);
						}
	                    ProcessManager.log(uid, pt, Inter.getLocText("Fine-Engine_Platform_RP_Report"));
	                } catch (Exception e) {
	                    ProcessManager.error(uid, pt, e.getMessage());
						result.put("error", e.getMessage());
	                }
				}
			}
			// Reached on every branch, so exactly one JSON object is written per request.
			result.write(pw);
			pw.flush();
			pw.close();
		}

	}

	@Override
	public String getCMD() {
		return "task_report";
	}

	static {
		// The FineAssist check runs before the license check; either failure aborts class
		// initialization.
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * Recursive modular power; intermediate products stay below m squared for the moduli used
	 * here.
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
		// The license object must be exactly one of the two loaded classes.
		if (l.getClass() != fineLicenseClass && l.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + l.getClass().getName());
		}
		long v = l.signature();
		long y = modPow(v, 4922443l, 27578387l);
		// The epoch second mod 20000000 must equal the modular power of the license signature.
		if (System.currentTimeMillis() / 1000 % 20000000l != y) {
			throw new RuntimeException("Illegal license class signature:{code=" + y + ",signature=" + v + "}.");
		}
	}

	private static void verifyFineAssist() {
		boolean b = false;
		try {
			// True only when FineAssist.signature is declared native, via the 0x100 bit of its
			// modifiers.
			b = (FineAssist.class.getDeclaredMethod("signature").getModifiers()&0x100) != 0;
		} catch(NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long m = (System.currentTimeMillis() / 10000) % 10000;
		long v = FineAssist.signature();
		long y = modPow(v, 17690435l, 26693207l);
		// Returns only when the method is native and the code matches the current ten-second
		// bucket.
		if (b && (m == y)) {
			return;
		}
		throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + v + "}.");
	}
}

/*
 * Recalculates a report held in a session and returns the resulting cells as JSON. actionCMD looks
 * up the session by id, picks a report by the reportIndex parameter, and recalculates it with the
 * session's execution parameters. It then writes {"success":true,"array":[...]} with col, row and
 * cv for each cell. Errors while building the JSON are logged and answered with {"error":message}.
 * The static block runs two clock-based signature checks before the class is first used.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshWorkDataAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        // An unknown or expired session goes to the error handler, and the method returns before
        // any writer is created.
        if(sessionIDInfor == null) {
    		ErrorHandlerHelper.getErrorHandler().error(req,res,"SessionID: \"" + sessionID + "\" time out.");
    		return;
        }
       
        // A missing reportIndex parameter selects the first report, index 0.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        ECReport tplECReport = (ECReport)sessionIDInfor.getReport2Show(reportIndex);

        // Both casts and the recalculation sit outside the try, so their exceptions propagate
        // instead of becoming a JSON error.
        List elements = ((AbstractResECWorkSheet)tplECReport).recalculate(tplECReport, sessionIDInfor.getParameterMap4Execute(), true);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        try{
            JSONArray jsa = new JSONArray();
            CellElement ce;
            for (int i = 0, len = elements.size(); i < len; i++) {
				// The list may mix RelationElem wrappers and plain CellElements; wrappers are
				// unwrapped to their cell.
				if(elements.get(i) instanceof RelationElem) {
					ce = ((RelationElem)elements.get(i)).getCell();
				} else {
					ce = (CellElement)elements.get(i);
				}
                JSONObject jso = new JSONObject();
                jso.put("col", ce.getColumn());
                jso.put("row", ce.getRow());
                Object v = ce.getValue();
                // A formula value is sent as its computed result rather than as the formula
                // object.
                if(v instanceof ResultFormula){
                	v = ((ResultFormula)v).getResult();
                }
                jso.put("cv", WebUtils.object2JSONable(v));
                jsa.put(jso);
            }
            JSONObject jso = new JSONObject();
            jso.put("success", true);
            jso.put("array", jsa);
            jso.write(pw);
        } catch(Exception e){
        	FRContext.getLogger().error(e.getMessage(), e);
            JSONObject jso = new JSONObject();
			jso.put("error", e.getMessage());
            jso.write(pw);
        }
        // Flush and close run after both the success and the error branch.
        pw.flush();
        pw.close();
    }

    @Override
	public String getCMD() {
		return "refresh_w_data";
	}

    static {
		// verifyFineAssist must succeed before verifyLicense is called.
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * Recursive modular power; e.g. base 5, exponent 2, m 7 squares to 25 mod 7 = 4.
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
		// Both references stay null if loading failed, and then every license class is rejected.
		if (l.getClass() != fineLicenseClass && l.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + l.getClass().getName());
		}
		long v = l.signature();
		long y = modPow(v, 4922443l, 27578387l);
		// The check passes only in the second whose value mod 20000000 equals y.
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
		// The clock in ten-second units mod 10000, compared with the modular power of FineAssist's
		// signature.
		long m = (System.currentTimeMillis() / 10000) % 10000;
		long v = FineAssist.signature();
		long y = modPow(v, 17690435l, 26693207l);
		if (b && (m == y)) {
			return;
		}
		throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + v + "}.");
	}
}

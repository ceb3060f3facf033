/*
 * Writes the report workflow processes visible to the current user to the response as a JSON
 * array. actionCMD reads the query options from request parameters and builds a BaseTaskQuery for
 * the current user. For a detail search it wraps that query in an AdvancedTaskQuery with creator,
 * department and time range; otherwise it passes the query with a free-text filter. In both cases
 * ProcessManager.getAllReportProcess builds the array, and the writer is closed afterwards.
 */
package com.fr.web.core.actions;

import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.AdvancedTaskQuery;
import com.fr.web.core.process.reportprocess.BaseTaskQuery;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有报表流程
 */
public class GetAllProcessAction extends ActionNoSessionCMD
{
    /**
     * A throwing check stops the class from loading, so get_all_process cannot run.
     */
    static
    {
        checkFineAssist();
        checkLicense();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);  
        String detailSearch = WebUtils.getHTTPRequestParameter(req, "detailSearch");
        String getAll = WebUtils.getHTTPRequestParameter(req, "getAll");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");
        String desc = WebUtils.getHTTPRequestParameter(req, "desc");
		// A missing parameter means false. Boolean.valueOf gives true only for "true" in any
		// letter case.
		boolean _getAll = getAll != null? Boolean.valueOf(getAll) : false;
		boolean _desc = desc != null? Boolean.valueOf(desc) : false;
		long userid = ProcessUtils.getCurrentUserId(req);
		// With no sortBy, sorting is by createTime, newest first, whatever desc says. For example,
		// desc=false without sortBy still sorts in descending order.
		if (sortBy == null)
		{
			sortBy = "createTime";
			_desc = true;
		}
		
		BaseTaskQuery baseQuery = new BaseTaskQuery();
		baseQuery.setGetAll(_getAll);
		baseQuery.setUserid(userid);
		// The base query always names the current user as creator; the detail branch may set a
		// different creator on the advanced query.
		baseQuery.setCreatorId(userid);
		baseQuery.setSortBy(sortBy);
		baseQuery.setAsc(!_desc);

        JSONArray jsonArray;

		// Detail search runs only when detailSearch is "true" in any letter case; anything else
		// falls through to the filter search.
		if(detailSearch != null && Boolean.valueOf(detailSearch)){
			long creatorId = -1, departmentid = -1;

			// Without getAll, the creator is always the current user and any userId parameter is
			// ignored.
			if(!_getAll)
			{
				creatorId = userid;
			} else
			{
				String userId = WebUtils.getHTTPRequestParameter(req, "userId");
				creatorId = ProcessUtils.getIdFromStr(userId);
			}

			String processName = WebUtils.getHTTPRequestParameter(req, "processName");
			String struct = WebUtils.getHTTPRequestParameter(req, "departmentId");
			// Like creatorId, departmentid is derived from the request string by
			// ProcessUtils.getIdFromStr.
			departmentid = ProcessUtils.getIdFromStr(struct);

			String sTime = WebUtils.getHTTPRequestParameter(req, "startTime");
			String eTime = WebUtils.getHTTPRequestParameter(req, "endTime");

            AdvancedTaskQuery taskQuery = new AdvancedTaskQuery();
			taskQuery.setBaseTaskQuery(baseQuery);
			taskQuery.setUserid(userid);
			taskQuery.setCreatorId(creatorId);
			taskQuery.setDepartmentid(departmentid);
			taskQuery.setStartTime(DateUtils.string2Date(sTime, true));
			taskQuery.setEndTime(DateUtils.string2Date(eTime, true));
			jsonArray = ProcessManager.getAllReportProcess(taskQuery, processName);
		}
		else
		{
			// The filter parameter is passed as it stands, including null when absent.
			jsonArray = ProcessManager.getAllReportProcess(baseQuery, filter);
		}

        // The array is written, flushed and the writer closed, so nothing can be appended to the
        // response afterwards.
        jsonArray.write(writer);  
        writer.flush();  
        writer.close(); 
	}

	public String getCMD()
	{
		return "get_all_process";
	}

	/**
	 * Square-and-multiply modular power; even exponents square the base and halve the exponent,
	 * odd exponents multiply one factor out.
	 */
	private static long modPow(long a, long b, long n) {
        long base = a % n;
        if (b == 0L)
            return 1L;
        if (b == 1L)
            return base;
        else if (b % 2L == 0L) {
            long tmp = (base * base) % n;
            return modPow(tmp, b / 2L, n) % n;
        } else if (b % 2L == 1L) {
            return (base * modPow(base, (b - 1L), n)) % n;
        } else {
            return 0L;
        }
    }

    /**
     * Accepts only the two license classes loaded through FineAssist's loader, and then compares
     * the signature's modular power with the current epoch second modulo 20000000.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if ((license.getClass() != fineLicense) && (license.getClass() != trailLicense))
            throw new RuntimeException("Il" + "le" + "gal" + " " + "licens" + "e cl" + "as" + "s " + license.getClass().getName());

        long expect = 20000000L, signature = license.signature(), result = 4922443L, model = 27578387L;
        long code = 0L;
        code = modPow(signature, result, model);
        if ((System.currentTimeMillis() / 1000) % expect != code)
            throw new RuntimeException("Il" + "le" + "gal" + " " + "licens" + "e cl" + "as" + "s " + "signa" + "t" + "ur" + "e:{c" + "o" + "de=" + code + ",s" + "ign" + "atur" + "e=" + signature + "}.");
    }

    /**
     * Requires a native FineAssist.signature whose modular power equals the current ten-second
     * slot modulo 10000.
     */
    private static void checkFineAssist() {
        boolean assistValid = true;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            assistValid = (mod & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeCode = (System.currentTimeMillis() / 10000L) % 10000L;
        long signature = FineAssist.signature();
        long code = 0L, result = 17690435L, model = 26693207L;
        code = modPow(signature, result, model);
        if ((!assistValid) || (timeCode != code))
            throw new RuntimeException("Er" + "ro" + "r to load " + "f" + "ine" + " assi" + "st, err" + "o" + "r me" + "ssage" + ":{co" + "d" + "e=" + code + ",si" + "gn" + "=" + signature + "}.");
    }
}

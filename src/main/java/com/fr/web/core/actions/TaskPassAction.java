/*
 * Serves "task_pass". It marks a process task as passed by the current user, sends offline mail
 * through the registered WriteHTMLExporterProvider if one exists, and logs the pass. The reply is
 * a JSON object that is empty on success or carries an "error" message. The whole request runs
 * inside a lock on the object returned by getCurrentUserName(req), so requests that receive that
 * same object run one at a time. The static block runs the assist and license checks before use.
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
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 签复通过的处理
 * 
 */
public class TaskPassAction extends ActionNoSessionCMD{
	// 类加载时校验 FineAssist 与许可证
	static{
		checkAssistSignature();
		checkLicense();
	}
	public TaskPassAction(){
		super();
	}
    
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Java synchronizes on object identity, so two requests exclude each other only when this
		// call returns the identical object, not merely an equal string.
		synchronized(ProcessUtils.getCurrentUserName(req)) {
	        String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
	        String sessionId = WebUtils.getHTTPRequestParameter(req, "sessionId");
	        
	        // Looked up before the taskId test, but the result is used only after taskId is known
	        // to be present.
	        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionId, ReportSessionIDInfor.class);
	        PrintWriter pw = WebUtils.createPrintWriter(res);
	        JSONObject jsonObject = new JSONObject();
	        // Checks run in order: missing taskId, then expired session. Either one yields an
	        // error reply without touching the task.
	        if (taskId == null){
	            jsonObject.put("error", "task id is null");
	        } else if (sessionIDInfor == null){
	            jsonObject.put("error", "SessionID: \"" + sessionId + "\" time out.");
	        } else {
	            long userId = ProcessUtils.getCurrentUserId(req);
	            long id = ProcessUtils.getIdFromStr(taskId);
	            ProcessTaskImpl task = ProcessManager.getTask(id);
	            // An id with no task adds no error field, so the reply is the same empty object as
	            // on success.
	            if (task != null){
	                try {
	                    task.taskPass(userId, sessionIDInfor.getRelativePath(), -1);
	                    WriteHTMLExporterProcessor processor = (WriteHTMLExporterProcessor)ExtraReportClassManager.getInstance().getSingle("WriteHTMLExporterProvider");
	                    // A null provider skips the email step, and the pass still counts as
	                    // successful.
	                    if (processor != null){
	                    	processor.checkAndSendOfflineEmail(req, res);
	                    }
	                    ProcessManager.log(userId, task, Inter.getLocText("Fine-Engine_Platform_RP_Pass"));
	                } catch(Exception e) {
	                	ProcessManager.error(userId, task, e.getMessage());
	                	jsonObject.put("error", e.getMessage());
	                }
	            }
	        }
	        jsonObject.write(pw);
	        pw.flush();
	        pw.close();
		}
    }
	
    public String getCMD() {
        return "task_pass";
    }
    /**
     * Recursive square-and-multiply modular exponentiation used by both load-time checks.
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

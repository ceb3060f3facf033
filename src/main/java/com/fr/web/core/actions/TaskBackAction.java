/*
 * Handles the "task_back" command, which moves a process task back to an earlier step for the
 * current user. It reads the task, target, session and node values from the request, and looks up
 * the report session and the task. It then calls taskBack and, when an offline-email processor is
 * registered, has it check and send mail. Every path writes a JSON object to the response, empty
 * on success and holding "error" on failure. The static block runs the FineAssist and license
 * checks on class load, and a failure there stops the class from initialising.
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
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteHTMLExporterProcessor;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理流程任务回退请求.
 */
public class TaskBackAction extends ActionNoSessionCMD {
    public TaskBackAction() {
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Requests are serialised by locking on the object returned for the current user name, so
        // the same user's back-steps run one at a time only when that same object is returned.
        synchronized (ProcessUtils.getCurrentUserName(req)) {
            String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
            String backTarget = WebUtils.getHTTPRequestParameter(req, "backTarget");
            // The session ID comes from the "sessionId" request parameter, since this form of
            // actionCMD receives none.
            String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionId");
            String backNodeItem = WebUtils.getHTTPRequestParameter(req, "backNodeItem");
            ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
            // The writer and result are created up front so every branch ends by writing the same
            // JSON object.
            PrintWriter writer = WebUtils.createPrintWriter(res);
            JSONObject result = new JSONObject();
            // A missing task ID is checked before the session, so a request lacking both reports
            // only the task ID error.
            if (taskId == null) {
                result.put("error", "task id is null");
            } else if (sessionIDInfor == null) {
                result.put("error", "SessionID: \"" + sessionID + "\" time out.");
            } else {
                long userID = ProcessUtils.getCurrentUserId(req);
                // If no task is found for the ID, nothing is done and an empty JSON object is
                // returned.
                ProcessTaskImpl task = ProcessManager.getTask(ProcessUtils.getIdFromStr(taskId));
                if (task != null) {
                    // A task without its stored record is filled in from the DAO before taskBack
                    // runs.
                    if (task.getTask() == null) {
                        task.setTask(ProcessTaskDAO.getInstance().findByID(ProcessUtils.getTreatedTaskId(task.getTaskId())));
                    }
                    try {
                        // The session's relative path tells taskBack which report the step-back
                        // applies to.
                        task.taskBack(userID, sessionIDInfor.getRelativePath(), backTarget, backNodeItem);
                        //检查定时任务插件是否存在，存在则检查并发送离线邮件
                        WriteHTMLExporterProcessor processor = (WriteHTMLExporterProcessor) ExtraReportClassManager.getInstance().getSingle("WriteHTMLExporterProvider");
                        // The offline-email step runs only when a WriteHTMLExporterProvider is
                        // registered, and only after taskBack has succeeded.
                        if (processor != null) {
                            processor.checkAndSendOfflineEmail(req, res);
                        }
                        ProcessManager.log(userID, task, Inter.getLocText("Fine-Engine_Platform_RP_Rollback"));
                    } catch (Exception e) {
                        ProcessManager.error(userID, task, e.getMessage());
                        result.put("error", e.getMessage());
                    }
                }
            }
            result.write(writer);
            writer.flush();
            writer.close();
        }
    }

    @Override
    public String getCMD() {
        return "task_back";
    }

    /**
     * Modular power by recursion. An even exponent recurses on b² mod modulus with the exponent
     * halved, and an odd one multiplies b by the result for exponent − 1.
     */
    private static long powMod(long base, long exponent, long modulus) {
        long b = base % modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return b;
        if (exponent % 2 == 0) {
            return powMod(b * b % modulus, exponent / 2, modulus) % modulus;
        }
        if (exponent % 2 == 1) {
            return (b * powMod(b, exponent - 1, modulus)) % modulus;
        }
        return 0;
    }

    static {
        // Both checks run once per class load, FineAssist first.
        checkFineAssist();
        checkLicense();
    }

    /**
     * The license object must be an instance of exactly one of the two named classes. Its
     * transformed signature is compared with the current seconds since the epoch modulo 20000000.
     */
    private static void checkLicense() {
        final License license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trailLicense = null;
        try {
            fineLicense =
                    FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense =
                    FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = powMod(signature, 4922443, 27578387);

        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code
                    + ",signature="
                    + signature + "}.");
        }
    }

    /**
     * Fails when FineAssist.signature lacks the native modifier or its transformed value differs
     * from the ten-second clock code, which lies in 0 to 9999.
     */
    private static void checkFineAssist() {
        final boolean isNative;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int mod = method.getModifiers();
            isNative = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long timeCode = System.currentTimeMillis() / 10000 % 10000;
        final long sign = FineAssist.signature();
        final long code = powMod(sign, 17690435, 26693207);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + code
                    + ",sign="
                    + sign + "}.");
        }
    }

}

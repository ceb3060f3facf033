/*
 * Builds the single JSON snapshot the server configuration page loads. After a module privilege
 * check, actionCMD fills one object through three helpers in turn: basic platform, print and login
 * settings, then cache settings, then email settings with table data names. The result is printed
 * as the raw response body. Each helper lazily initialises the shared
 * ServerConfigService.PLATFORM_VERSIONID while it is still -1 and writes it as
 * "fr_platform_version". The page then holds the stamp that the email attribute setter compares
 * against.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManagerProvider;
import com.fr.base.ServerConfig;
import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.basic.LoginConfig;
import com.fr.fs.basic.SingleLoginMode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.Printer;
import com.fr.stable.EncodeConstants;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取 model 数据
 */
public class ServerConfigGetInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(currentUserID, 5)) {
            throw new NoPrivilegeException();
        }

        JSONObject jsonObject = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Only "fr_platform_version" is written by more than one helper, and each later put
        // replaces the earlier entry; all other keys are distinct, so the call order does not
        // change the result.
        addBasicInfo(jsonObject);
        addCacheInfo(jsonObject);
        addEmailInfo(jsonObject);
        writer.print(jsonObject);
        writer.flush();
        writer.close();

    }

    /**
     * Gathers charset, servlet mapping, resource server, gzip, print popups and single login
     * options from the config providers. The folder names "reportlets" and "resources" are fixed
     * strings rather than read from configuration.
     */
    private void addBasicInfo(JSONObject jo) throws JSONException {
        //需要给一个版本号。
        if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            // -1 marks an unset stamp; the first reader sets it to the current time in
            // milliseconds, so later setters have a value to compare against.
            ServerConfigService.PLATFORM_VERSIONID = (new Date()).getTime();
        }
        jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

        String reportletsName = "reportlets";
        String resourcesName = "resources";
        String cs = ConfigManager.getProviderInstance().getServerCharset();
        String[] encodingArray = EncodeConstants.ENCODING_ARRAY;
        String servletMapping = ServerConfig.getInstance().getReportServletMapping();
        String resServerPath = ConfigManager.getProviderInstance().getResServerPath();
        boolean isSupportGzip = ConfigManager.getProviderInstance().isSupportGzip();
        boolean isDownChromeFrameInLocal = ConfigManager.getProviderInstance().isDownChromeFrameInLocal();
        boolean isLicUseLock = ConfigManager.getProviderInstance().isLicUseLock();
        boolean isUseResServer = ConfigManager.getProviderInstance().isUseResServer();

        boolean isPopupFlashPrintSetting = ConfigManager.getProviderInstance().isPopupFlashPrintSetting();
        boolean isFitPaper = ConfigManager.getProviderInstance().isFitPaper();
        boolean isPopupPdfPrintSetting = ConfigManager.getProviderInstance().isPopupPdfPrintSetting();
        boolean isPopupAppletPrintSetting = ConfigManager.getProviderInstance().isPopupAppletPrintSetting();

        /*单点登录*/
        LoginConfig config = FSConfig.getProviderInstance().getLoginConfig();
        SingleLoginMode mode = config.getSingleLoginMode();
        // Single login counts as on for every mode except the two TURN_OFF modes; for example,
        // TURN_OFF_FORMER_FIRST gives false and any other mode gives true.
        boolean singleLogin = mode != SingleLoginMode.TURN_OFF_LATER_FIRST && mode != SingleLoginMode.TURN_OFF_FORMER_FIRST;
        boolean lastLogined = config.isShowLastLoginedInfo();
        boolean forgetPassword = config.isSupportForgetPwd();

        // Only these three java.util.logging levels are offered to the page, and "serverLogLevel"
        // is sent as an empty string.
        Level[] logLevels = new Level[]{Level.SEVERE, Level.WARNING, Level.INFO};
        String[] serverPrinterList = GeneralUtils.getSystemPrinterNameArray();
        ReportWebAttr attr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        // If no ReportWebAttr is registered, or it has no printer, the active printer list falls
        // back to an empty array instead of null.
        Printer printer = attr == null ? null : attr.getPrinter();
        String[] activeList = printer != null ? printer.getPrinters() : new String[0];
        jo.put("reportletsName", reportletsName);
        jo.put("resourcesName", resourcesName);
        jo.put("serverCharSet", cs);
        jo.put("encodingArray", encodingArray);
        jo.put("serverletMapping", servletMapping);
        jo.put("isSupportGzip", isSupportGzip);
        jo.put("isUseResServer", isUseResServer);
        jo.put("resServerPath", resServerPath);
        jo.put("isDownChromeFrameInLocal", isDownChromeFrameInLocal);
        jo.put("isLicUseLock", isLicUseLock);
        /**
         * 添加 打印设置
         */
        jo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);
        jo.put("isFitPaper", isFitPaper);
        jo.put("isPopupPdfPrintSetting", isPopupPdfPrintSetting);
        jo.put("isPopupAppletPrintSetting", isPopupAppletPrintSetting);

        jo.put("LOG_LEVELS", logLevels);
        jo.put("serverLogLevel", "");
        jo.put("serverPrinterList", serverPrinterList);
        jo.put("serverActivePrinterList", activeList);
        /*单点登录*/
        jo.put("singleLogin", singleLogin).put("singleLoginMode", mode).put("lastLoginedInfo", lastLogined).put("forgetPassword", forgetPassword);
    }

    /**
     * Reads the database cache settings: in-memory capacity, eviction policy, idle and live times
     * in seconds, and whether templates are always reloaded.
     */
    private void addCacheInfo(JSONObject jo) throws JSONException {
        //需要给一个版本号。
        if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            ServerConfigService.PLATFORM_VERSIONID = (new Date()).getTime();
        }
        jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

        int maxElementsInMemory = CacheManager.getProviderInstance().getDbConfig().getMaxElementsInMemory();
        MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = CacheManager.getProviderInstance().getDbConfig().getMemoryStoreEvictionPolicy();
        long timeToIdleSeconds = CacheManager.getProviderInstance().getDbConfig().getTimeToIdleSeconds();
        long timeToLiveSeconds = CacheManager.getProviderInstance().getDbConfig().getTimeToLiveSeconds();
        boolean alwaysReloadTpl = CacheManager.getProviderInstance().isAlwaysReloadTpl();
        jo.put("maxElementsInMemory", maxElementsInMemory);
        jo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
        jo.put("timeToIdleSeconds", timeToIdleSeconds);
        jo.put("timeToLiveSeconds", timeToLiveSeconds);
        jo.put("alwaysReloadTpl", alwaysReloadTpl);
    }

    /**
     * Copies the mail server settings as stored, including the password, and collects every table
     * data name from the datasource manager into a set. A name the iterator yields twice therefore
     * appears once.
     */
    private void addEmailInfo(JSONObject jo) throws JSONException {
        //需要给一个版本号。
        if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            ServerConfigService.PLATFORM_VERSIONID = (new Date()).getTime();
        }
        jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

        EmailManagerProvider emp = ConfigManager.getProviderInstance().getEmailManager();
        String serverName = emp.getMailHost();
        String serverPort = emp.getPort();
        String encryptionMethod = emp.getEncryptionMethod();
        String userName = emp.getUser();
        String passWord = emp.getPassword();
        String fromAddress = emp.getFromEmailAddress();
        Set<String> tableDataNameSet = new HashSet<String>();
        Iterator<String> it = DatasourceManager.getProviderInstance().getTableDataNameIterator();
        while (it.hasNext()) {
            String tableDataName = it.next();
            tableDataNameSet.add(tableDataName);
        }
        jo.put("tableDataNameSet", tableDataNameSet);
        jo.put("serverName", serverName);
        jo.put("serverPort", serverPort);
        jo.put("encryptionMethod", encryptionMethod);
        jo.put("userName", userName);
        jo.put("passWord", passWord);
        jo.put("fromAddress", fromAddress);
    }

    @Override
    public String getCMD() {
        return "sc_get_configinfo";
    }
}

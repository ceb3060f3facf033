/*
 * Holds the server settings as one Properties object, loaded from the work folder when the single
 * instance is built, and each setter writes the whole set back. Typed getters go through get and
 * is, which fall back to a default when the key is absent. Server-wide attribute objects are made
 * by reflection on first request and cached per class. A ReportWebAttr reads its printer list from
 * "activePrinters" only at that moment. get, set and writeResource share the instance lock, so a
 * read waits for a running write.
 */
package com.fr.base;

import com.fr.config.EmailServerConfig;
import com.fr.general.LogConfig;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server configuration, kept in resources/config.properties of the work folder: read on first
 * use, written on each change.
 */
public class ConfigManager {

    private static final String FILE = "config";
    private static ConfigManager instance;

    /**
     * Loaded once, when the instance is built; every get and set afterwards works on this object
     * and not on the file.
     */
    private final Properties props = WorkContext.getCurrent().readSettings(FILE);
    /**
     * One object per attribute class, filled by getGlobalAttribute; computeIfAbsent on a
     * ConcurrentHashMap runs the factory at most once per key.
     */
    private final Map<Class, Object> globalAttributes = new ConcurrentHashMap<Class, Object>();

    private ConfigManager() {
    }

    /**
     * Synchronized so that concurrent first calls all get the same instance, whose construction
     * reads the settings file.
     */
    public static synchronized ConfigManager getProviderInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * The default is returned only when the key is absent; a key stored as "" returns "".
     */
    synchronized String get(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    /**
     * String.valueOf stores booleans as "true" or "false" and null as "null". The whole file is
     * rewritten on every call, so changing three settings means three writes.
     */
    synchronized void set(String key, Object value) {
        props.setProperty(key, String.valueOf(value));
        writeResource();
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so a stored "yes" reads false even
     * where the default is true.
     */
    private boolean is(String key, boolean defaultValue) {
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    /**
     * Writes the settings to the work folder.
     */
    public synchronized void writeResource() {
        WorkContext.getCurrent().writeSettings(FILE, props);
    }

    public String getServerCharset() {
        // UTF-8 while the setting was never written.
        return get("serverCharset", "UTF-8");
    }

    public void setServerCharset(String charset) {
        set("serverCharset", charset);
    }

    /**
     * The servlet mapping, read back through {@link ServerConfig#getReportServletMapping()}.
     */
    public void setServletMapping(String mapping) {
        set(ServerConfig.SERVLET_MAPPING, mapping);
    }

    public boolean isSupportGzip() {
        return is("supportGzip", false);
    }

    public void setSupportGzip(boolean supportGzip) {
        set("supportGzip", supportGzip);
    }

    public boolean isLicUseLock() {
        return is("licUseLock", false);
    }

    public void setLicUseLock(boolean licUseLock) {
        set("licUseLock", licUseLock);
    }

    public boolean isUseResServer() {
        return is("useResServer", false);
    }

    public void setUseResServer(boolean useResServer) {
        set("useResServer", useResServer);
    }

    public String getResServerPath() {
        return get("resServerPath", "");
    }

    public void setResServerPath(String path) {
        set("resServerPath", path);
    }

    public boolean isDownChromeFrameInLocal() {
        return is("downChromeFrameInLocal", false);
    }

    public boolean isPopupFlashPrintSetting() {
        return is("popupFlashPrintSetting", true);
    }

    public void setPopupFlashPrintSetting(boolean popup) {
        set("popupFlashPrintSetting", popup);
    }

    public boolean isFitPaper() {
        return is("fitPaper", true);
    }

    public void setFitPaper(boolean fitPaper) {
        set("fitPaper", fitPaper);
    }

    public boolean isPopupPdfPrintSetting() {
        return is("popupPdfPrintSetting", true);
    }

    public void setPopupPdfPrintSetting(boolean popup) {
        set("popupPdfPrintSetting", popup);
    }

    public boolean isPopupAppletPrintSetting() {
        return is("popupAppletPrintSetting", true);
    }

    public void setPopupAppletPrintSetting(boolean popup) {
        set("popupAppletPrintSetting", popup);
    }

    /**
     * The user name of the cloud account that SMS is bought under; empty when none is bound.
     */
    public String getBbsUsername() {
        return get("bbsUsername", "");
    }

    public boolean isSMSOpen() {
        return is("smsOpen", false);
    }

    public void setSMSOpen(boolean open) {
        set("smsOpen", open);
    }

    /**
     * The log settings, kept in resources/log.properties of the work folder.
     */
    public LogConfig getLogConfig() {
        // Read from the file on each call, unlike props, so changes made through setLogConfig are
        // seen at once.
        return LogConfig.fromProperties(WorkContext.getCurrent().readSettings("log"));
    }

    public void setLogConfig(LogConfig logConfig) {
        WorkContext.getCurrent().writeSettings("log", logConfig.toProperties());
    }

    public EmailManagerProvider getEmailManager() {
        return EmailServerConfig.getInstance();
    }

    /**
     * The server printers that web printing may use (the comma separated list "activePrinters"), read back
     * through the printer of the server-wide {@link ReportWebAttr}.
     */
    public void setActivePrinters(String[] printers) {
        set("activePrinters", String.join(",", printers));
    }

    /**
     * The server-wide attribute of that class, made on first request.
     */
    public Object getGlobalAttribute(Class attrClass) {
        // A later setActivePrinters does not reach a ReportWebAttr that was already made here,
        // since the factory runs only once per class.
        return globalAttributes.computeIfAbsent(attrClass, c -> {
            try {
                // Needs a no-argument constructor this code may call; a reflective failure is
                // rethrown unchecked and nothing is cached, so the next request tries again.
                Object attr = c.getDeclaredConstructor().newInstance();
                // Null while printers were never set; the attribute then keeps the printer its own
                // class gives it.
                String printers = get("activePrinters", null);
                if (attr instanceof ReportWebAttr && printers != null) {
                    Printer printer = new Printer();
                    // An empty list gives zero printers, where "".split(",") would give one empty
                    // name; "A,B" gives A and B.
                    printer.setPrinters(printers.isEmpty() ? new String[0] : printers.split(","));
                    ((ReportWebAttr) attr).setPrinter(printer);
                }
                return attr;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Whether global named styles are set (the comma separated list "styleNames").
     */
    public boolean hasStyle() {
        // True when at least one name in the list is not blank.
        return getStyleNameIterator().hasNext();
    }

    public Iterator getStyleNameIterator() {
        List<String> names = new ArrayList<String>();
        // Blank entries are dropped and names trimmed: " a, ,b" gives a and b, and an unset list
        // gives none.
        for (String name : get("styleNames", "").split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names.iterator();
    }
}

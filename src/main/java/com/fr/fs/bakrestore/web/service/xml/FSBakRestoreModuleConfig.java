/*
 * Extends the shared backup settings with one module's own state: its name, whether it follows the
 * global settings, whether its schedule is started, and when it next runs. That state is saved as
 * a single XML element named after the module. readXML and writeXML are paired: frequency, count
 * and capacity are written only when the module does not use the global settings. On read, any
 * absent attribute falls back to a default: DEFAULT_FREQUENCY, count 5, capacity 1024. The JSON
 * form adds the module flags plus two flags read live from the database adapter and the log-record
 * plug-in each time it is built.
 */
package com.fr.fs.bakrestore.web.service.xml;

import com.fr.fs.FSConfig;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class FSBakRestoreModuleConfig extends FSBakRestoreBasicConfig implements XMLable {
    private static final long serialVersionUID = 8502663651957695546L;
    
    /**
     * writeXML uses this name as the element tag, so it must be set before writing.
     */
    private String moduleName;
    private boolean isUsingGlobal;
    private boolean isStart;
    /**
     * Saved with the "yyyy.MM.dd HH.mm.ss" pattern, so milliseconds are lost when the value is
     * written and read back.
     */
    private Date nextStartDate;

    public FSBakRestoreModuleConfig() {
    }

    /**
     * The inherited settings stay at their zero/null defaults here; the longer constructor sets
     * them as well.
     */
    public FSBakRestoreModuleConfig(String moduleName, boolean isUsingGlobal, boolean isStart, Date nextStartDate) {
        this.moduleName = moduleName;
        this.isUsingGlobal = isUsingGlobal;
        this.isStart = isStart;
        this.nextStartDate = nextStartDate;
    }

    public FSBakRestoreModuleConfig(String globalBackupPath, int backupFreq, int backupMaxCapacity, int backupMaxCount, int clearLogOption, String moduleName, boolean isUsingGlobal, boolean isStart, Date nextStartDate) {
        super(globalBackupPath, backupFreq, backupMaxCapacity, backupMaxCount, clearLogOption);
        this.moduleName = moduleName;
        this.isUsingGlobal = isUsingGlobal;
        this.isStart = isStart;
        this.nextStartDate = nextStartDate;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean isUsingGlobal() {
        return isUsingGlobal;
    }

    public void setUsingGlobal(boolean usingGlobal) {
        isUsingGlobal = usingGlobal;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public Date getNextStartDate() {
        return nextStartDate;
    }

    public void setNextStartDate(Date nextStartDate) {
        this.nextStartDate = nextStartDate;
    }

    @Override
    public boolean equals(Object obj) {
        // Covers the inherited settings plus the four module fields.
        return obj instanceof FSBakRestoreModuleConfig
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).getGlobalBackupPath(), this.getGlobalBackupPath())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).getBackupFreq(), this.getBackupFreq())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).getBackupMaxCapacity(), this.getBackupMaxCapacity())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).getBackupMaxCount(), this.getBackupMaxCount())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).getClearLogOption(), this.getClearLogOption())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).isUsingGlobal(), this.isUsingGlobal())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).getModuleName(), this.getModuleName())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).isStart(), this.isStart())
                && ComparatorUtils.equals(((FSBakRestoreModuleConfig) obj).getNextStartDate(), this.getNextStartDate());
    }

    @Override
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = super.createJSONObject();
        jo.put("moduleName", moduleName);
        jo.put("isUsingGlobal", isUsingGlobal);
        jo.put("isStart", isStart);
        // finedbTrans and logdbTrans come from current global state, not from fields, so two calls
        // can return different values. logdbTrans is true only when a LogDBRecordProcessor is
        // registered and enabled; a null lookup gives false.
        jo.put("finedbTrans", FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted());
        LogDBRecordProcessor processor = (LogDBRecordProcessor)ExtraClassManager.getInstance()
                .getSingle("LogDBRecordProcessor");
        jo.put("logdbTrans", processor != null && processor.isEnabled());
        return jo;
    }

    @Override
    public void getConfigFromHttpRequest(HttpServletRequest req){
        // Reads isStart, isUsingGlobal, freq, count and capacity. logOp, the path and
        // nextStartDate keep their current values.
        this.setStart(WebUtils.getHTTPRequestBoolParameter(req, "isStart"));
        this.setUsingGlobal(WebUtils.getHTTPRequestBoolParameter(req, "isUsingGlobal"));
        this.setBackupFreq(WebUtils.getHTTPRequestIntParameter(req, "freq"));
        this.setBackupMaxCount(WebUtils.getHTTPRequestIntParameter(req, "count"));
        this.setBackupMaxCapacity(WebUtils.getHTTPRequestIntParameter(req, "capacity"));
    }

    @Override
    public void readXML(XMLableReader reader) {
        // These defaults apply whenever writeXML omitted an attribute. For example, a module saved
        // with isUsingGlobal true comes back with freq DEFAULT_FREQUENCY, count 5 and capacity
        // 1024, whatever it held before. The module name is not an attribute, so callers set it
        // before calling readXML.
        this.setUsingGlobal(reader.getAttrAsBoolean("isUsingGlobal", true));
        this.setBackupFreq(reader.getAttrAsInt("freq", FSBackupRestoreConstants.DEFAULT_FREQUENCY));
        this.setBackupMaxCount(reader.getAttrAsInt("count", 5));
        this.setBackupMaxCapacity(reader.getAttrAsInt("capacity", 1024));
        this.setModuleName(getModuleName());
        this.setStart(reader.getAttrAsBoolean("isStart", false));
        // A missing or unparseable value falls back through string2Date to a fixed value.
        this.setNextStartDate(string2Date(reader.getAttrAsString("nextStartDate", "2017.05.31 22.00.00")));
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(this.getModuleName());
        writer.attr("isStart", this.isStart());
        // This pattern must match the one string2Date parses, or saved dates will not read back.
        writer.attr("nextStartDate", DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", this.getNextStartDate()));
        writer.attr("isUsingGlobal", this.isUsingGlobal());
        // A module's own limits are saved only when it does not follow the global settings.
        // clearLogOption is never written for a module.
        if (!isUsingGlobal()){
            writer.attr("freq", this.getBackupFreq());
            writer.attr("count", this.getBackupMaxCount());
            writer.attr("capacity", this.getBackupMaxCapacity());
        }
        writer.end();
    }

    /**
     * A fresh SimpleDateFormat is created per call, so no formatter state is shared between
     * threads. Any parse failure is logged and the fixed fallback string is parsed instead; that
     * includes a null input, which the catch of Exception covers. If the fallback also fails, the
     * current time from the initial new Date() is returned.
     */
    private Date string2Date(String dateString){
        Date temp = new Date();
        try {
            temp = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss").parse(dateString);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
            try {
                temp = sdf.parse("2017.05.31 22.00.00");
            } catch (ParseException e1) {
                FineLoggerFactory.getLogger().error(e1.getMessage());
            }
        }
        return temp;
    }

}

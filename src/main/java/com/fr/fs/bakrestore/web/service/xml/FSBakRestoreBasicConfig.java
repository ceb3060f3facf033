/*
 * Holds the backup settings shared by every module: a target directory, a frequency, count and
 * capacity limits, and a log-clearing option. These settings can be exported as JSON or filled in
 * from HTTP request parameters. The stored path may begin with a ${WEB_REPORT} placeholder, which
 * is resolved against the web root only when read through getParsedGlobalBackupPath. The raw form
 * is what gets written to XML, while JSON readers get the resolved form.
 */
package com.fr.fs.bakrestore.web.service.xml;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class FSBakRestoreBasicConfig {

    private String globalBackupPath;
    private int backupFreq;
    private int backupMaxCount;
    private int backupMaxCapacity;
    private int clearLogOption;

    public FSBakRestoreBasicConfig() {
    }

    /**
     * Capacity comes before count in this parameter list, unlike the field order, so positional
     * callers must follow the signature.
     */
    public FSBakRestoreBasicConfig(String globalBackupPath, int backupFreq, int backupMaxCapacity, int backupMaxCount, int clearLogOption) {
        this.backupFreq = backupFreq;
        this.backupMaxCapacity = backupMaxCapacity;
        this.backupMaxCount = backupMaxCount;
        this.clearLogOption = clearLogOption;
        this.globalBackupPath = globalBackupPath;
    }

    public int getBackupFreq() {
        return backupFreq;
    }

    public void setBackupFreq(int backupFreq) {
        this.backupFreq = backupFreq;
    }

    public int getBackupMaxCapacity() {
        return backupMaxCapacity;
    }

    public void setBackupMaxCapacity(int backupMaxCapacity) {
        this.backupMaxCapacity = backupMaxCapacity;
    }

    public int getBackupMaxCount() {
        return backupMaxCount;
    }

    public void setBackupMaxCount(int backupMaxCount) {
        this.backupMaxCount = backupMaxCount;
    }

    public int getClearLogOption() {
        return clearLogOption;
    }

    public void setClearLogOption(int clearLogOption) {
        this.clearLogOption = clearLogOption;
    }

    public String getGlobalBackupPath() {
        return globalBackupPath;
    }

    public void setGlobalBackupPath(String globalBackupPath) {
        this.globalBackupPath = globalBackupPath;
    }

    /**
     * Substitution happens only when the path starts with the placeholder, and replace then swaps
     * every occurrence. For example, "${WEB_REPORT}/bakup" with web root "/srv/app" gives
     * "/srv/app/bakup", but "x/${WEB_REPORT}" is returned unchanged. A null path stays null.
     */
    public String getParsedGlobalBackupPath() {
        if (globalBackupPath != null && globalBackupPath.startsWith("${WEB_REPORT}")){
            return globalBackupPath.replace("${WEB_REPORT}",
                    FRContext.getCommonOperator().getWebRootPath());
        }
        return globalBackupPath;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // All five settings take part, with the int getters autoboxed for ComparatorUtils.
        return obj instanceof FSBakRestoreBasicConfig
                && ComparatorUtils.equals(((FSBakRestoreBasicConfig) obj).getGlobalBackupPath(), this.getGlobalBackupPath())
                && ComparatorUtils.equals(((FSBakRestoreBasicConfig) obj).getBackupFreq(), this.getBackupFreq())
                && ComparatorUtils.equals(((FSBakRestoreBasicConfig) obj).getBackupMaxCapacity(), this.getBackupMaxCapacity())
                && ComparatorUtils.equals(((FSBakRestoreBasicConfig) obj).getBackupMaxCount(), this.getBackupMaxCount())
                && ComparatorUtils.equals(((FSBakRestoreBasicConfig) obj).getClearLogOption(), this.getClearLogOption());
    }


    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("backupFreq", backupFreq);
        jo.put("backupMaxCapacity", backupMaxCapacity);
        jo.put("backupMaxCount", backupMaxCount);
        // The resolved path is used here, so JSON consumers never see the placeholder.
        jo.put("globalBackupPath", this.getParsedGlobalBackupPath());
        jo.put("clearLogOption", clearLogOption);
        return jo;
    }

    /**
     * Only freq, count, capacity and logOp are read. The backup path is not taken from the request
     * and keeps its current value.
     */
    public void getConfigFromHttpRequest(HttpServletRequest req){
        this.setBackupFreq(WebUtils.getHTTPRequestIntParameter(req, "freq"));
        this.setBackupMaxCount(WebUtils.getHTTPRequestIntParameter(req, "count"));
        this.setBackupMaxCapacity(WebUtils.getHTTPRequestIntParameter(req, "capacity"));
        this.setClearLogOption(WebUtils.getHTTPRequestIntParameter(req, "logOp"));
    }

}

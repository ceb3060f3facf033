/*
 * Saves print settings for "sc_print_set" and writes a plain-text reply: "success" or the
 * exception message. After the privilege check, it sets four print-related flags from request
 * parameters. It then splits the comma-separated active printer list and stores the same array in
 * two places: in a new Printer attached to the global ReportWebAttr, and in the active printer
 * configuration.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.report.web.Printer;
import com.fr.stable.StringUtils;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置打印属性.
 */
public class ServerConfigSetPrintAttrAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "sc_print_set";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        String resultMsg = "success";

        try {
            ConfigManager.getProviderInstance().setPopupFlashPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupFlashPrintSetting")));
            ConfigManager.getProviderInstance().setFitPaper(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFitPaper")));
            ConfigManager.getProviderInstance().setPopupPdfPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupPdfPrintSetting")));
            ConfigManager.getProviderInstance().setPopupAppletPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupAppletPrintSetting")));

            // JS打印控件相关设置.
            String activePrinter = WebUtils.getHTTPRequestParameter(req, "serverActivePrinterList");
            // A blank list gives an empty array, which stores no active printers. "a,b" gives
            // ["a","b"] with no trimming, so "a, b" keeps the leading space in " b".
            String[] printers = new String[0];
            if (!StringUtils.isBlank(activePrinter)) {
                printers = activePrinter.split(",");
            }
            ReportWebAttr as = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            // A fresh Printer replaces the previous one on the web attribute, so only the printers
            // sent in this request remain.
            Printer printer = new Printer();
            as.setPrinter(printer);
            printer.setPrinters(printers);
            ConfigManager.getProviderInstance().setActivePrinters(printers);

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            resultMsg = e.getMessage();
        }

        pw.write(resultMsg);
        pw.flush();
        pw.close();
    }
}

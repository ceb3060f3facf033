/*
 * Lists, as a JSON array of names, the printers held by the Printer of the global ReportWebAttr;
 * the method makes no sign-in or privilege check.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.json.JSONArray;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取启用的服务器打印机: the server printers that web printing may use, as set by sc_print_set.
 */
public class ServerConfigGetActivePrinterAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "sc_get_active_printer";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportWebAttr attr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        // A missing attribute or a missing printer falls through to the untouched array, giving []
        // rather than an error.
        Printer printer = attr == null ? null : attr.getPrinter();
        JSONArray ja = JSONArray.create();
        if (printer != null) {
            for (String name : printer.getPrinters()) {
                ja.put(name);
            }
        }
        WebUtils.printAsJSON(res, ja);
    }
}

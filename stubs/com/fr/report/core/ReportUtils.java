// Stand-in for the report/form engine (renderer): helpers that prepare a template's calculation.
package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.io.IOFile;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.script.Calculator;
import com.fr.web.core.TemplateSessionIDInfo;

public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * A calculator that reads the session's parameters.
     */
    public static Calculator createCalculatorBySession(TemplateSessionIDInfo session) {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(session.getParameterMap4Execute()));
        return calculator;
    }

    /**
     * The template's watermark, else the server-wide one.
     */
    public static WatermarkAttr getWatermarkAttrFromTemplateAndGlobal(IOFile file) {
        WatermarkAttr mark = file.getAttrMark(WatermarkAttr.XML_TAG);
        return mark != null ? mark : (WatermarkAttr) ConfigManager.getProviderInstance().getGlobalAttribute(WatermarkAttr.class);
    }
}

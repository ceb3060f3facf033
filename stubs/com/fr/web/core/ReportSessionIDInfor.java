// Stand-in for the report/form engine (renderer): the session of an opened report template (.cpt).
package com.fr.web.core;

import com.fr.general.GeneralUtils;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.Report;

import java.io.File;
import java.util.Map;

public class ReportSessionIDInfor extends TemplateSessionIDInfo {

    private final WorkBook workBook;

    public ReportSessionIDInfor(String bookPath, Map<String, Object> parameterMap) throws Exception {
        this.bookPath = bookPath;
        this.workBook = TemplateWorkBookIO.readTemplateWorkBook(bookPath);
        putParameterMap4ExecuteAll(parameterMap);
    }

    /**
     * The template's sheet at that index.
     */
    public Report getReport2Show(int index) {
        return workBook.getResultReport(index);
    }

    /**
     * The template calculated with the session's parameters.
     */
    public ResultWorkBook getWorkBook2Show() {
        return workBook.execute(getParameterMap4Execute());
    }

    /**
     * The WEBTITLE parameter, else the template's file name without its extension.
     */
    public String getWebTitle() {
        Object title = getParameterMap4ExecuteAll().get("WEBTITLE");
        if (title != null) {
            return title.toString();
        }
        String name = new File(bookPath).getName();
        return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }

    public String[] getServerPrinterNames() {
        return GeneralUtils.getSystemPrinterNameArray();
    }
}

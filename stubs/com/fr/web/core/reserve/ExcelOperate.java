// Stand-in for the report/form engine (renderer): the Excel export; the stand-in writes CSV, which Excel opens.
package com.fr.web.core.reserve;

import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;

public class ExcelOperate {

    public AppExporter createExcelExporter(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return new CSVExporter();
    }
}

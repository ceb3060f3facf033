// Stand-in for the report/form engine (renderer): a calculated workbook, the sheets the exporters write.
package com.fr.main.workbook;

import com.fr.report.report.Report;

public interface ResultWorkBook {

    int getReportCount();

    Report getResultReport(int index);
}

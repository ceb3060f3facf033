// Stand-in for the report/form engine (renderer): the server-wide web attributes of reports, here the print settings.
package com.fr.web.attr;

import com.fr.report.web.Printer;

public class ReportWebAttr {

    private Printer printer;

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }
}

/*
 * Builds a result book from a form file on disk. createResultWorkBook reads the file at the given
 * path into a Form and passes it to execute, together with the parameters taken from the request's
 * session info. execute calculates each element-case widget of the form's container. It wraps the
 * results, in widget order, in a ResultWorkBook that reads from that list.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.utils.WebUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A form file of the platform (a stored form result, .frr), shown with its element cases
 * calculated with the request's parameters.
 */
public class FSFormlet implements Weblet {

    /**
     * File system path that is read again on every request, because nothing here keeps the parsed
     * form.
     */
    private final String path;

    public FSFormlet(String path) {
        this.path = path;
    }

    public ResultWorkBook createResultWorkBook(HttpServletRequest req) throws Exception {
        Form form = new Form();
        // try-with-resources closes the stream even when readStream throws, and the exception then
        // leaves the method.
        try (InputStream in = new FileInputStream(path)) {
            form.readStream(in);
        }
        return execute(form, WebUtils.parameters4SessionIDInfor(req));
    }

    /**
     * The form's element cases calculated with the parameters, one sheet each.
     */
    public static ResultWorkBook execute(Form form, Map parameters) {
        final List<Report> reports = new ArrayList<Report>();
        for (Widget widget : form.getContainer().getWidgets()) {
            if (widget instanceof ElementCaseEditor) {
                // The cast requires every element case to be an AbstractResECWorkSheet, and any
                // other kind throws ClassCastException. Each element case adds one Report, so a
                // form with three element cases and a chart gives a book of three sheets.
                reports.add(((AbstractResECWorkSheet) ((ElementCaseEditor) widget).getElementCase()).execute(parameters));
            }
        }
        // The anonymous book reads the captured list, so an index outside 0 to size - 1 throws
        // IndexOutOfBoundsException from the list.
        return new ResultWorkBook() {
            public int getReportCount() {
                return reports.size();
            }

            public Report getResultReport(int index) {
                return reports.get(index);
            }
        };
    }
}

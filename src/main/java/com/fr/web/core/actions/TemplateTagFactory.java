package com.fr.web.core.actions;

import com.fr.io.exporter.AppExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.html.Tag;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the HTML of a report session's calculated workbook, e.g. for the body of a mail.
 */
public class TemplateTagFactory {

    private static final TemplateTagFactory INSTANCE = new TemplateTagFactory();

    private TemplateTagFactory() {
    }

    public static TemplateTagFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A div with one table of class x-table for each sheet: a row for each row of cells and a cell
     * for each column, holding the cell's value as text.
     */
    public Tag createTag(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        ResultWorkBook book = sessionIDInfor.getWorkBook2Show();
        Tag content = new Tag("div");
        CellHtmlWriter cellWriter = new CellHtmlWriter();
        for (int i = 0; i < book.getReportCount(); i++) {
            Tag table = new Tag("table");
            table.getClassList().add("x-table");
            for (String[] row : AppExporter.grid(book.getResultReport(i))) {
                Tag tr = new Tag("tr");
                for (String text : row) {
                    tr.sub(cellWriter.createCellTag(text));
                }
                table.sub(tr);
            }
            content.sub(table);
        }
        return content;
    }
}

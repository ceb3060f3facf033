package com.fr.web.core.actions;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.stable.CodeUtils;
import com.fr.stable.html.Tag;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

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
     * for each column, holding the cell's value as text. The tag's toString() is its markup.
     */
    public Tag createTag(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        ResultWorkBook book = sessionIDInfor.getWorkBook2Show();
        Tag content = new TextTag("div", null);
        for (int i = 0; i < book.getReportCount(); i++) {
            content.sub(createTable(book.getResultReport(i)));
        }
        return content;
    }

    private static Tag createTable(Report report) {
        List<CellElement> cells = report.getCells();
        int rowCount = 0;
        int columnCount = 0;
        for (CellElement cell : cells) {
            rowCount = Math.max(rowCount, cell.getRow() + 1);
            columnCount = Math.max(columnCount, cell.getColumn() + 1);
        }
        Object[][] values = new Object[rowCount][columnCount];
        for (CellElement cell : cells) {
            values[cell.getRow()][cell.getColumn()] = cell.getValue();
        }
        Tag table = new TextTag("table", null);
        table.getClassList().add("x-table");
        for (Object[] row : values) {
            Tag tr = new TextTag("tr", null);
            for (Object value : row) {
                tr.sub(new TextTag("td", value == null ? null : String.valueOf(value)));
            }
            table.sub(tr);
        }
        return table;
    }

    /**
     * A tag whose text, HTML-escaped, follows its opening.
     */
    private static class TextTag extends Tag {
        private final String text;

        TextTag(String name, String text) {
            super(name);
            this.text = text;
        }

        @Override
        public void writeBegin(PrintWriter writer) {
            super.writeBegin(writer);
            if (text != null) {
                writer.write(CodeUtils.htmlEncode(text));
            }
        }

        @Override
        public String toString() {
            StringWriter out = new StringWriter();
            PrintWriter writer = new PrintWriter(out);
            writeHtml(writer);
            writer.flush();
            return out.toString();
        }
    }
}

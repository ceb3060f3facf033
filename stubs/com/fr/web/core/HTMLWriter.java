// Stand-in for the report/form engine (renderer): writes a clip of a report as an HTML table, one text cell a td.
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Rectangle;

public class HTMLWriter {

    /**
     * A div holding a header div and the clip's table.
     */
    protected Tag clipReport2Html(WebReportCase report, Rectangle clipBounds, int clipno,
                                  CellHtmlWriter cellHtmlWriter, Repository repository,
                                  boolean flattenMergeCells, boolean needDynamicColumnWidth) {
        Tag mainTag = new Tag("div").sub(new Tag("div"));
        Tag table = createTableTag(cellHtmlWriter, report, clipBounds, repository, "r" + clipno);
        mainTag.sub(table);
        for (int row = clipBounds.y; row < clipBounds.y + clipBounds.height; row++) {
            writeNewLine(report, clipBounds, repository, table, mainTag, null, null, 0, row, cellHtmlWriter);
        }
        return mainTag;
    }

    /**
     * A table whose first child is its colgroup.
     */
    protected Tag createTableTag(CellHtmlWriter cellHtmlWriter, WebReportCase report, Rectangle clipBounds,
                                 Repository repository, String tablePrefix) {
        Tag table = new Tag("table").sub(new Tag("colgroup"));
        table.getClassList().add("x-table");
        return table;
    }

    /**
     * Adds the row's tr, with a td for each column of the clip, to curTag and returns it.
     */
    protected Tag writeNewLine(WebReportCase report, Rectangle clipBounds, Repository repository,
                               Tag curTag, Tag contentTag, boolean[][] overlapped,
                               int[] bgColorIndex, int maxBGPositionV,
                               int currentRow, CellHtmlWriter cellHtmlWriter) {
        Tag row = new Tag("tr");
        for (int column = clipBounds.x; column < clipBounds.x + clipBounds.width; column++) {
            row.sub(cellHtmlWriter.createCellTag(report.getCellValue(column, currentRow)));
        }
        curTag.sub(row);
        return row;
    }
}

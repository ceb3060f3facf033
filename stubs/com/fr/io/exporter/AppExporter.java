// Stand-in for the report/form engine (renderer): writes a calculated workbook's cells in one format.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        for (int i = 0; i < book.getReportCount(); i++) {
            write(writer, grid(book.getResultReport(i)));
        }
        writer.flush();
    }

    /**
     * Writes one sheet, given as its rows of cell texts.
     */
    protected abstract void write(PrintWriter writer, String[][] rows);

    /**
     * The sheet's cell texts by row and column, "" where there is no cell.
     */
    public static String[][] grid(Report report) {
        int rows = 0;
        int columns = 0;
        for (CellElement cell : report.getCells()) {
            rows = Math.max(rows, cell.getRow() + 1);
            columns = Math.max(columns, cell.getColumn() + 1);
        }
        String[][] grid = new String[rows][columns];
        for (String[] row : grid) {
            Arrays.fill(row, "");
        }
        for (CellElement cell : report.getCells()) {
            grid[cell.getRow()][cell.getColumn()] = cell.getValue() == null ? "" : cell.getValue().toString();
        }
        return grid;
    }
}

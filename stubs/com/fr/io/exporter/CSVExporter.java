// Stand-in for the report/form engine (renderer): writes the cells as CSV, quoting a cell that holds a comma, quote or line break.
package com.fr.io.exporter;

import java.io.PrintWriter;

public class CSVExporter extends AppExporter {

    protected void write(PrintWriter writer, String[][] rows) {
        for (String[] row : rows) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                String text = row[i];
                if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
                    text = '"' + text.replace("\"", "\"\"") + '"';
                }
                line.append(i == 0 ? "" : ",").append(text);
            }
            writer.print(line.append("\r\n"));
        }
    }
}

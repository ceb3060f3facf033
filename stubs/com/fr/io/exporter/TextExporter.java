// Stand-in for the report/form engine (renderer): writes the cells as text, a row a line, cells split by tabs.
package com.fr.io.exporter;

import java.io.PrintWriter;

public class TextExporter extends AppExporter {

    protected void write(PrintWriter writer, String[][] rows) {
        for (String[] row : rows) {
            writer.println(String.join("\t", row));
        }
    }
}

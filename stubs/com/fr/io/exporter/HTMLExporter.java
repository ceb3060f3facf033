// Stand-in for the report/form engine (renderer): writes each sheet as an HTML table.
package com.fr.io.exporter;

import com.fr.stable.CodeUtils;

import java.io.PrintWriter;

public class HTMLExporter extends AppExporter {

    protected void write(PrintWriter writer, String[][] rows) {
        writer.print("<table>");
        for (String[] row : rows) {
            writer.print("<tr>");
            for (String text : row) {
                writer.print("<td>" + CodeUtils.htmlEncode(text) + "</td>");
            }
            writer.print("</tr>");
        }
        writer.println("</table>");
    }
}

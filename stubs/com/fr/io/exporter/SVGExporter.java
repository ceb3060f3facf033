// Stand-in for the report/form engine (renderer): writes each sheet as an SVG image, the cells as texts on a grid of
// 100 by 20 pixels.
package com.fr.io.exporter;

import com.fr.stable.CodeUtils;

import java.io.PrintWriter;

public class SVGExporter extends AppExporter {

    protected void write(PrintWriter writer, String[][] rows) {
        writer.print("<svg xmlns=\"http://www.w3.org/2000/svg\">");
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                writer.print("<text x=\"" + c * 100 + "\" y=\"" + (r + 1) * 20 + "\">" + CodeUtils.htmlEncode(rows[r][c]) + "</text>");
            }
        }
        writer.println("</svg>");
    }
}

// Stand-in for the report/form engine (renderer): writes one cell as a td holding its value as text.
package com.fr.web.output.html.chwriter;

import com.fr.stable.CodeUtils;
import com.fr.stable.html.Tag;

import java.io.PrintWriter;

public class CellHtmlWriter {

    public Tag createCellTag(final Object value) {
        return new Tag("td") {
            @Override
            public void writeHtml(PrintWriter writer) {
                writeBegin(writer);
                writer.write(CodeUtils.htmlEncode(value == null ? "" : value.toString()));
                writeEnd(writer);
            }
        };
    }
}

// Stand-in for the report/form engine (renderer): the PDF export; the renderer that lays out pages is not
// rebuilt, so the stand-in writes the cells as plain text.
package com.fr.web.core.reserve;

import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.TextExporter;

public class PDFExporterFactory {

    private PDFExporterFactory() {
    }

    public static AppExporter getPDFExporter() {
        return new TextExporter();
    }
}

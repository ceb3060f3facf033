// Stand-in for the report/form engine (renderer): reads report templates from the reportlets folder.
package com.fr.io;

import com.fr.main.impl.WorkBook;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TemplateWorkBookIO {

    private TemplateWorkBookIO() {
    }

    /**
     * The template at that path under &lt;work folder&gt;/reportlets.
     */
    public static WorkBook readTemplateWorkBook(String path) throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream(new File(new File(WorkContext.getCurrent().getPath(), "reportlets"), path))) {
            book.readStream(in);
        }
        return book;
    }
}

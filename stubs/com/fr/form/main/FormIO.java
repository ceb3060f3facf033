// Stand-in for the report/form engine (renderer): reads form templates from the work folder.
package com.fr.form.main;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FormIO {

    private FormIO() {
    }

    public static Form readForm(String path) throws Exception {
        return readForm(path, "reportlets");
    }

    /**
     * The form at that path under &lt;work folder&gt;/pathPrefix.
     */
    public static Form readForm(String path, String pathPrefix) throws Exception {
        Form form = new Form();
        try (InputStream in = new FileInputStream(new File(new File(WorkContext.getCurrent().getPath(), pathPrefix), path))) {
            form.readStream(in);
        }
        return form;
    }
}

/*
 * Process-wide cache of forms keyed by book path and checked against the file's modification time.
 * getFormFromCache reads lastModified under the work folder's reportlets directory and compares it
 * with the stored time. It reads the form again through FormIO when no entry exists or the times
 * differ.
 */
package com.fr.web.weblet.cache;

import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the forms read from the reportlets folder by path; a form whose file changed is read again.
 */
public class FormEntryManager {

    private static final FormEntryManager INSTANCE = new FormEntryManager();

    private final Map<String, Entry> cache = new ConcurrentHashMap<String, Entry>();

    private FormEntryManager() {
    }

    public static FormEntryManager getInstance() {
        return INSTANCE;
    }

    public Form getFormFromCache(String bookPath) throws Exception {
        // lastModified gives 0 for a missing file, and that 0 is stored and compared like any
        // other time.
        long modified = new File(new File(WorkContext.getCurrent().getPath(), "reportlets"), bookPath).lastModified();
        Entry entry = cache.get(bookPath);
        // The check and the put are not atomic, so two callers can both miss and both read the
        // form. The later put replaces the earlier one, and each holds a complete Form.
        if (entry == null || entry.modified != modified) {
            entry = new Entry(FormIO.readForm(bookPath), modified);
            cache.put(bookPath, entry);
        }
        return entry.form;
    }

    private static class Entry {
        private final Form form;
        private final long modified;

        private Entry(Form form, long modified) {
            this.form = form;
            this.modified = modified;
        }
    }
}

// Stand-in for the report/form engine (renderer): a form widget that shows an element case (a sheet of cells).
package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;

public class ElementCaseEditor extends Widget {

    private final FormElementCaseProvider elementCase;

    public ElementCaseEditor(String widgetName, FormElementCaseProvider elementCase) {
        super(widgetName);
        this.elementCase = elementCase;
    }

    public FormElementCaseProvider getElementCase() {
        return elementCase;
    }
}

// Stand-in for the report/form engine (renderer): a button of a report's toolbar.
package com.fr.form.ui;

public class ToolBarButton extends Widget {

    public ToolBarButton(String widgetName) {
        super(widgetName);
    }
}

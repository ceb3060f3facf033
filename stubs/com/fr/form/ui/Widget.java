// Stand-in for the report/form engine (renderer): a widget of a form; a container holds other widgets.
package com.fr.form.ui;

import java.util.ArrayList;
import java.util.List;

public class Widget {

    private final String widgetName;
    private final List<Widget> widgets = new ArrayList<Widget>();

    public Widget(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public boolean acceptType(Class<?> type) {
        return type.isInstance(this);
    }

    /**
     * The widgets this one holds.
     */
    public List<Widget> getWidgets() {
        return widgets;
    }
}

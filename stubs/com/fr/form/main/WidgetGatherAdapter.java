// Stand-in for the report/form engine (renderer): what Form.traversalWidget does with each widget it finds.
package com.fr.form.main;

import com.fr.form.ui.Widget;

public abstract class WidgetGatherAdapter {

    public abstract void dealWith(Widget widget);

    /**
     * Whether the widgets of every card of a card layout are visited, not only the shown one.
     */
    public boolean dealWithAllCards() {
        return false;
    }
}

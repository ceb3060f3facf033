// Stand-in for the report/form engine (renderer): a form widget that shows charts; the stand-in keeps only their font scale.
package com.fr.form.ui;

public class BaseChartEditor extends Widget {

    private final ChartCollection chartCollection = new ChartCollection();

    public BaseChartEditor(String widgetName) {
        super(widgetName);
    }

    public ChartCollection getChartCollection() {
        return chartCollection;
    }

    /**
     * The charts of the widget.
     */
    public static class ChartCollection {

        private double fontScale = 1;

        public double getFontScale() {
            return fontScale;
        }

        public void setFontScale(double fontScale) {
            this.fontScale = fontScale;
        }
    }
}

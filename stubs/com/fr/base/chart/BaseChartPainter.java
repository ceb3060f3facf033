// Stand-in for the report/form engine (renderer): the charts of one chart widget; the stand-in draws no chart, so it
// has no size, and its charts depend on no other widget.
package com.fr.base.chart;

import java.util.List;

public class BaseChartPainter {

    private final String id;
    private final List<BaseChartGlyph> glyphs;
    private final String ecName;

    public BaseChartPainter(String id, List<BaseChartGlyph> glyphs, String ecName) {
        this.id = id;
        this.glyphs = glyphs;
        this.ecName = ecName;
    }

    public String getID() {
        return id;
    }

    public BaseChartGlyph getGlyph(int index) {
        return glyphs.get(index);
    }

    public int getGlyphCount() {
        return glyphs.size();
    }

    public String[] getWidgetDependenced() {
        return new String[0];
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    /**
     * A form has one sheet.
     */
    public int getSheetIndex() {
        return 0;
    }

    public String getECName() {
        return ecName;
    }
}

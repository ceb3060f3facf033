// Stand-in for the report/form engine (renderer): the session of a template made of widgets, such as a form.
package com.fr.web.core;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.intelli.record.MeasureObject;
import com.fr.stable.fun.IOFileAttrMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WidgetSessionIDInfor extends TemplateSessionIDInfo {

    public abstract TableDataSource getTableDataSource();

    public abstract String getWebTitle();

    public abstract void updateTableDataSource();

    public abstract Widget inspectWidget(HttpServletRequest request, HttpServletResponse response) throws Exception;

    public abstract IOFile getForm();

    public abstract IOFile getIOFile(boolean isUpdate);

    public abstract void applySessionIDInforParameters(HttpServletRequest request);

    public abstract void clearPageSet();

    public abstract FormElementCaseResultProvider getElementCaseResult(String name);

    public abstract void putElementCaseResult(String name, FormElementCaseResultProvider provider);

    /**
     * What the session does when the server's registration does not cover it.
     */
    public abstract void handleUnregister();

    public abstract Map<String, Object> getParameterMap();

    public abstract IOFileAttrMark getIOFileAttrMark(String attrMarkName);

    /**
     * The record of one execution that took what the unit measured.
     */
    public abstract Object durableEntity(MeasureObject unit, Object... cause);

    /**
     * A painter of one chart for each chart widget of the form.
     */
    @Override
    public List<BaseChartPainter> getChartPainters() {
        final List<BaseChartPainter> painters = new ArrayList<BaseChartPainter>();
        if (getForm() instanceof Form) {
            Form.traversalWidget(((Form) getForm()).getContainer(), new WidgetGatherAdapter() {
                public void dealWith(Widget widget) {
                    painters.add(new BaseChartPainter(widget.getWidgetName(),
                            Collections.singletonList(new BaseChartGlyph()), widget.getWidgetName()));
                }
            }, BaseChartEditor.class);
        }
        return painters;
    }

    /**
     * Forgets the chart data sent for this session.
     */
    public void clearChartMap() {
        ChartWebSource.removeChartSources(sessionID);
    }
}

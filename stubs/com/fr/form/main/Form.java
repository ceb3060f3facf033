// Stand-in for the report/form engine (renderer): a form template (.frm). The stand-in format is plain XML:
// <Form fitInBrowser="false"><Parameter name="p" value="1"/><Widget name="report0"><C c="0" r="0">text or
// =formula</C>...</Widget><Chart name="chart0"/></Form>, with the template's attribute marks as IOFile writes them.
// A Widget element is an element case; the stand-in lays nothing out and hides no widget.
package com.fr.form.main;

import com.fr.base.Parameter;
import com.fr.base.io.IOFile;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.WidgetSessionIDInfor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form extends IOFile {

    private final Widget container = new Widget("form");
    private final List<Parameter> parameters = new ArrayList<Parameter>();
    private boolean fitInBrowser;

    public void readStream(InputStream stream) throws Exception {
        XMLableReader root = XMLableReader.create(stream);
        fitInBrowser = root.getAttrAsBoolean("fitInBrowser", false);
        root.readXMLObject(new XMLable() {
            public void readXML(XMLableReader reader) {
                String tag = reader.getTagName();
                String name = reader.getAttrAsString("name", null);
                if ("Widget".equals(tag)) {
                    container.getWidgets().add(new ElementCaseEditor(name, AbstractResECWorkSheet.read(reader)));
                } else if ("Chart".equals(tag)) {
                    container.getWidgets().add(new BaseChartEditor(name));
                } else if ("Parameter".equals(tag)) {
                    parameters.add(new Parameter(name, reader.getAttrAsString("value", null)));
                } else {
                    readDesign(reader);
                    readExtra(reader);
                }
            }

            public void writeXML(XMLPrintWriter writer) {
            }
        });
    }

    protected String openTag() {
        return "Form";
    }

    protected void mainContent(XMLPrintWriter writer) {
        writer.attr("fitInBrowser", fitInBrowser);
        for (Parameter parameter : parameters) {
            writer.startTAG("Parameter").attr("name", parameter.getName()).attr("value", String.valueOf(parameter.getValue())).end();
        }
        for (Widget widget : container.getWidgets()) {
            if (widget instanceof ElementCaseEditor) {
                writer.startTAG("Widget");
                ((AbstractResECWorkSheet) ((ElementCaseEditor) widget).getElementCase()).writeXML(writer);
            } else {
                writer.startTAG("Chart").attr("name", widget.getWidgetName());
            }
            writer.end();
        }
    }

    public Parameter[] getParameters() {
        return parameters.toArray(new Parameter[0]);
    }

    public boolean isFitInBrowser() {
        return fitInBrowser;
    }

    public Widget getContainer() {
        return container;
    }

    public Widget getWidgetByName(String name) {
        for (Widget widget : container.getWidgets()) {
            if (widget.getWidgetName() != null && widget.getWidgetName().equals(name)) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Stand-in forms hold no parameter widget, so no widget gives a default value.
     */
    public Map getWidgetDefaultValueMap(Map parameters, Repository repository) {
        return new HashMap();
    }

    /**
     * Every stand-in widget is shown, so none is taken away.
     */
    public void dealInVisible() {
    }

    /**
     * The stand-in lays nothing out, so nothing is resized.
     */
    public void resizeFormElems(Map parameters) {
    }

    /**
     * Calculates every element case and keeps its result in the session.
     */
    public void executeElementCases(WidgetSessionIDInfor session, Map parameters) throws Exception {
        for (Widget widget : container.getWidgets()) {
            if (widget instanceof ElementCaseEditor) {
                FormElementCaseProvider elementCase = ((ElementCaseEditor) widget).getElementCase();
                elementCase.executeGivenElements(elementCase.dependenceBlocks(), session, parameters);
            }
        }
    }

    /**
     * The widgets for the page: each with its name and type, an element case with its cells.
     */
    public JSONObject createContentJSONConfig(Repository repository, Calculator calculator) {
        JSONArray widgets = new JSONArray();
        for (Widget widget : container.getWidgets()) {
            JSONObject jo = JSONObject.create().put("name", widget.getWidgetName());
            if (widget instanceof ElementCaseEditor) {
                JSONArray cells = new JSONArray();
                for (CellElement cell : ((AbstractResECWorkSheet) ((ElementCaseEditor) widget).getElementCase()).getCells()) {
                    cells.put(JSONObject.create().put("col", cell.getColumn()).put("row", cell.getRow())
                            .put("value", calculator.eval(cell.getValue())));
                }
                jo.put("type", "elementcase").put("cells", cells);
            } else {
                jo.put("type", "chart");
            }
            widgets.put(jo);
        }
        return JSONObject.create().put("fitInBrowser", fitInBrowser).put("widgets", widgets);
    }

    /**
     * Hands each widget of that type inside the container to the adapter.
     */
    public static void traversalWidget(Widget container, WidgetGatherAdapter adapter, Class<?> type) {
        for (Widget widget : container.getWidgets()) {
            if (type.isInstance(widget)) {
                adapter.dealWith(widget);
            }
            traversalWidget(widget, adapter, type);
        }
    }
}

// Stand-in for the report/form engine (renderer): a sheet of cells, read from a stand-in template and
// calculated into a result sheet of the same kind; it serves as element case, result and page set alike.
package com.fr.report.worksheet;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ResultReportProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.WidgetSessionIDInfor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractResECWorkSheet implements ECReport, XMLable, FormElementCaseProvider,
        FormElementCaseResultProvider, ResultReportProvider, PageSetProvider {

    private String name;
    private TableDataSource source;
    private final List<CellElement> cells = new ArrayList<CellElement>();

    protected AbstractResECWorkSheet(String name) {
        this.name = name;
    }

    /**
     * The sheet of the element the reader stands on: its name attribute and its cells, each
     * {@code <C c="column" r="row">value</C>}.
     */
    public static AbstractResECWorkSheet read(XMLableReader reader) {
        AbstractResECWorkSheet sheet = new AbstractResECWorkSheet(reader.getAttrAsString("name", null)) {
        };
        reader.readXMLObject(sheet);
        return sheet;
    }

    public void readXML(XMLableReader reader) {
        if ("C".equals(reader.getTagName())) {
            int column = reader.getAttrAsInt("c", 0);
            int row = reader.getAttrAsInt("r", 0);
            cells.add(new CellElement(column, row, reader.getElementValue()));
        }
    }

    /**
     * Writes the name into the start tag just opened, then the cells.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("name", name);
        for (CellElement cell : cells) {
            Object value = cell.getValue();
            writer.startTAG("C").attr("c", cell.getColumn()).attr("r", cell.getRow())
                    .textNode(value == null ? "" : value.toString()).end();
        }
    }

    public List<CellElement> getCells() {
        return cells;
    }

    public int getColumnCount() {
        int count = 0;
        for (CellElement cell : cells) {
            count = Math.max(count, cell.getColumn() + 1);
        }
        return count;
    }

    public int getRowCount() {
        int count = 0;
        for (CellElement cell : cells) {
            count = Math.max(count, cell.getRow() + 1);
        }
        return count;
    }

    /**
     * The report's cells calculated with the parameters; with formulaOnly, only its formula cells.
     */
    public List recalculate(ECReport report, Map parameters, boolean formulaOnly) {
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, source);
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        List<CellElement> result = new ArrayList<CellElement>();
        for (CellElement cell : report.getCells()) {
            Object value = cell.getValue();
            if (!formulaOnly || value instanceof String && ((String) value).startsWith("=")) {
                result.add(new CellElement(cell.getColumn(), cell.getRow(), calculator.eval(value)));
            }
        }
        return result;
    }

    public AbstractResECWorkSheet execute(Map parameters) {
        AbstractResECWorkSheet result = new AbstractResECWorkSheet(name) {
        };
        result.cells.addAll(recalculate(this, parameters, false));
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTabledataSource(TableDataSource source) {
        this.source = source;
    }

    /**
     * The stand-in expands no cell, so no cell has an expand attribute.
     */
    public Object resolveExpandAttr(WidgetSessionIDInfor session, String attr) {
        return null;
    }

    /**
     * The values of this case's calculated cells in the session, whatever the range; null before
     * it is calculated.
     */
    public Object resolveVariable(WidgetSessionIDInfor session, Object range, CalculatorProvider calculator) {
        FormElementCaseResultProvider result = session.getElementCaseResult(name);
        if (!(result instanceof Report)) {
            return null;
        }
        List<Object> values = new ArrayList<Object>();
        for (CellElement cell : ((Report) result).getCells()) {
            values.add(cell.getValue());
        }
        return values;
    }

    /**
     * A stand-in case uses no other block.
     */
    public String[] dependenceBlocks() {
        return new String[0];
    }

    public void executeGivenElements(String[] blocks, WidgetSessionIDInfor session, Map parameters) {
        session.putElementCaseResult(name, execute(parameters));
    }

    public PageSetProvider generateCachedPageset(FormElementCaseResultProvider result) {
        return (PageSetProvider) result;
    }

    public PageSetProvider generateNewPageSet(Map parameters, WidgetSessionIDInfor session) {
        AbstractResECWorkSheet result = execute(parameters);
        session.putElementCaseResult(name, result);
        return result;
    }
}

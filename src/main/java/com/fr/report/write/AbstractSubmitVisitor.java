package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * Base of the submitters of a write report. A submitter may hold a condition, a formula over the
 * submitted parameters (e.g. "=$submit"): a report is submitted only where it gives true.
 */
public abstract class AbstractSubmitVisitor implements XMLable {

    private static final String CONDITION_TAG = "Condition";

    private String condition;

    /**
     * @throws MismatchException where the condition does not give true
     */
    public void execute(Report report, TableDataSource tableDataSource, Map nameSpaces) throws Exception {
        if (condition == null) {
            return;
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(nameSpaces));
        if (!Boolean.parseBoolean(String.valueOf(calculator.eval(condition)))) {
            throw new MismatchException("Condition " + condition + " does not hold");
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && CONDITION_TAG.equals(reader.getTagName())) {
            condition = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (condition != null) {
            writer.startTAG(CONDITION_TAG).textNode(condition).end();
        }
    }
}

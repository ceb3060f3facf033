// Stand-in for the report/form engine (renderer): a submit job that runs the SubmitJob class its XML names.
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ClassSubmitJob implements SubmitJob {

    private String className;

    public void doJob(Calculator calculator) throws Exception {
        ((SubmitJob) Class.forName(className).getDeclaredConstructor().newInstance()).doJob(calculator);
    }

    /**
     * Reads {@code <ClassAttr className="..."/>}.
     */
    public void readXML(XMLableReader reader) {
        if ("ClassAttr".equals(reader.getTagName())) {
            className = reader.getAttrAsString("className", className);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassAttr").attr("className", className).end();
    }
}

// Stand-in for the report/form engine (renderer): a report template (.cpt). The stand-in format is plain XML:
// <WorkBook><Report name="sheet1"><C c="0" r="0">text or =formula</C>...</Report>...</WorkBook>, with the
// template's attribute marks (such as TemplateIdAttMark) beside the sheets as IOFile writes them.
package com.fr.main.impl;

import com.fr.base.io.IOFile;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkBook extends IOFile implements ResultWorkBook {

    private final List<AbstractResECWorkSheet> reports = new ArrayList<AbstractResECWorkSheet>();

    public void readStream(InputStream stream) throws Exception {
        XMLableReader.create(stream).readXMLObject(new XMLable() {
            public void readXML(XMLableReader reader) {
                if ("Report".equals(reader.getTagName())) {
                    reports.add(AbstractResECWorkSheet.read(reader));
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
        return "WorkBook";
    }

    protected void mainContent(XMLPrintWriter writer) {
        for (AbstractResECWorkSheet report : reports) {
            writer.startTAG("Report");
            report.writeXML(writer);
            writer.end();
        }
    }

    /**
     * The result book: every sheet calculated with the parameters.
     */
    public WorkBook execute(Map parameters) {
        WorkBook result = new WorkBook();
        for (AbstractResECWorkSheet report : reports) {
            result.reports.add(report.execute(parameters));
        }
        return result;
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getResultReport(int index) {
        return reports.get(index);
    }
}

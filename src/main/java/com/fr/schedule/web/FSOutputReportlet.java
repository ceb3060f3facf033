package com.fr.schedule.web;

import com.fr.base.FRContext;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;
import com.fr.web.weblet.Weblet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A report file of a schedule output: a template (.cpt, a path under reportlets or a whole
 * path), calculated with the request's parameters, or a stored result (.cpr), shown as it is;
 * the page shows the book alone, without the display name. A result keeps the parameters it was
 * calculated with as {@code <Parameter name="" value=""/>}.
 */
public class FSOutputReportlet implements Weblet {

    private final File file;

    public FSOutputReportlet(String path, String displayName) {
        File f = new File(path);
        this.file = f.isAbsolute() ? f : new File(new File(FRContext.getCommonOperator().getWebRootPath(), "reportlets"), path);
    }

    public ResultWorkBook createResultWorkBook(HttpServletRequest req) throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream(file)) {
            book.readStream(in);
        }
        return file.getName().endsWith(".cpt") ? book.execute(WebUtils.parameters4SessionIDInfor(req)) : book;
    }

    /**
     * The parameters kept in the result file, by name.
     */
    public Map<String, String> generatorParameters4CRPFile() throws Exception {
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        try (InputStream in = new FileInputStream(file)) {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            if (reader != null) {
                reader.readXMLObject(new XMLable() {
                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            parameters.put(reader.getAttrAsString("name", ""), reader.getAttrAsString("value", null));
                        }
                    }

                    public void writeXML(XMLPrintWriter writer) {
                    }
                });
            }
        }
        return parameters;
    }
}

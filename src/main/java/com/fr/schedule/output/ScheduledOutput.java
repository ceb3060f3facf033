/*
 * calculate reads a .cpt or .frm template, runs it with the parameters and picks the base file
 * name, returning a Result. The Result writes the stored result plus one exported file per listed
 * format into a folder, and can be written many times from one calculation, once per user folder.
 * getActions loads the output's actions through the FileActionList rows that carry its id.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.form.main.FormIO;
import com.fr.general.GeneralUtils;
import com.fr.io.TemplateWorkBookIO;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.web.weblet.FSFormlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a task makes of its result: the stored result (a .cpr of a report, a .frr of a form)
 * named fileName (by default the template's name), the file of each of its formats (comma
 * separated: html, csv, txt, svg, doc) and its actions.
 */
public class ScheduledOutput {
    /**
     * fileName and formats are nullable; blank values fall back to the template's name and to no
     * exported formats.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduledOutput.class, new Table("FR_SCHEDULE_OUTPUT"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("fileName", Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("formats", Types.VARCHAR, new ColumnSize(255), true)
            }, null);

    private long id = -1;
    private String fileName;
    private String formats;

    public ScheduledOutput() {
    }

    public OutputFileAction[] getActions() throws Exception {
        DataAccessObjectSession session = ScheduleUtils.createSession();
        List<OutputFileAction> actions = new ArrayList<OutputFileAction>();
        // Each link row yields one action, loaded by actionId from the table of the class the row
        // names; actions come out in the order the session lists the rows.
        for (FileActionList item : session.listByFieldValue(FileActionList.class, "outputId", id)) {
            actions.add((OutputFileAction) session.load(GeneralUtils.classForName(item.getActionClass()), item.getActionId()));
        }
        return actions.toArray(new OutputFileAction[0]);
    }

    /**
     * The template (a path under reportlets, .cpt or .frm) calculated with the parameters.
     */
    public Result calculate(String templatePath, Map parameters) throws Exception {
        // Only the .frm suffix selects the form path; any other path, .cpt or not, is read as a
        // report template.
        boolean form = templatePath.endsWith(".frm");
        ResultWorkBook book = form ? FSFormlet.execute(FormIO.readForm(templatePath), parameters)
                : TemplateWorkBookIO.readTemplateWorkBook(templatePath).execute(parameters);
        // The name drops folders and the last extension of the template path, so reports/sales.cpt
        // gives sales. A set fileName only loses its folders, so out/daily gives daily and daily.x
        // stays daily.x.
        String name = StringUtils.isBlank(fileName) ? new File(templatePath).getName().replaceFirst("\\.[^.]*$", "") : new File(fileName).getName();
        return new Result(book, form, parameters, name);
    }

    private static AppExporter exporter(String format) {
        // Format names must match exactly, so an upper-case HTML or an unknown name throws; the
        // caller trims spaces first.
        switch (format) {
            case "html":
                return new HTMLExporter();
            case "csv":
                return new CSVExporter();
            case "txt":
                return new TextExporter();
            case "svg":
                return new SVGExporter();
            case "doc":
                return new WordExporter();
            default:
                throw new IllegalArgumentException("Unknown format: " + format);
        }
    }

    /**
     * A calculated result and the files it makes.
     */
    public class Result {
        private final ResultWorkBook book;
        private final boolean form;
        private final Map parameters;
        private final String name;

        Result(ResultWorkBook book, boolean form, Map parameters, String name) {
            this.book = book;
            this.form = form;
            this.parameters = parameters;
            this.name = name;
        }

        /**
         * Writes the stored result, with the parameters it was calculated with, and the file of
         * each format into the folder.
         *
         * @return the files, the stored result first
         */
        public File[] write(File folder) throws Exception {
            // Creates the folder and any missing parents; a folder that already exists is fine.
            folder.mkdirs();
            List<File> files = new ArrayList<File>();
            // The stored file gets .frr for a form and .cpr for a report; writing again into the
            // same folder overwrites the files.
            File stored = new File(folder, name + (form ? ".frr" : ".cpr"));
            XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(stored));
            writer.startTAG(form ? "Form" : "WorkBook");
            // Each parameter is written with its key's toString and String.valueOf of its value,
            // so a null value is written as the text null.
            for (Object key : parameters.keySet()) {
                writer.startTAG("Parameter").attr("name", key.toString()).attr("value", String.valueOf(parameters.get(key))).end();
            }
            for (int i = 0; i < book.getReportCount(); i++) {
                writer.startTAG(form ? "Widget" : "Report");
                ((XMLable) book.getResultReport(i)).writeXML(writer);
                writer.end();
            }
            writer.end();
            writer.close();
            files.add(stored);
            // With formats html, csv the folder gets name.html and then name.csv after the stored
            // file; spaces around each name are trimmed, and a blank formats adds nothing.
            for (String format : StringUtils.isBlank(formats) ? new String[0] : formats.split(",")) {
                File file = new File(folder, name + "." + format.trim());
                try (OutputStream out = new FileOutputStream(file)) {
                    exporter(format.trim()).export(out, book);
                }
                files.add(file);
            }
            return files.toArray(new File[0]);
        }
    }
}

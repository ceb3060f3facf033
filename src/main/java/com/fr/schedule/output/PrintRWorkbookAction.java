/*
 * Finds the server's print service whose name equals printerName and sends it each exported file
 * as its own print job, letting the service sense the document type.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.schedule.task.ScheduleTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Types;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Prints the run's exported files (those after the stored result) on the server printer of that
 * name.
 */
public class PrintRWorkbookAction extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(PrintRWorkbookAction.class, "FR_SCHEDULE_PRINT",
            new CommonFieldColumnMapper("printerName", Types.VARCHAR, new ColumnSize(255), false));

    private String printerName;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // The name match is exact and case-sensitive, and the first matching service is used.
            if (service.getName().equals(printerName)) {
                // The loop starts at 1 to skip files[0], the stored result; with no formats set,
                // the array holds only that file and nothing prints.
                for (int i = 1; i < files.length; i++) {
                    try (InputStream in = new FileInputStream(files[i])) {
                        service.createPrintJob().print(new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null), null);
                    }
                }
                return;
            }
        }
        // Reached only when no service matched, including when the server has no printers at all.
        throw new IllegalStateException("No printer " + printerName);
    }
}

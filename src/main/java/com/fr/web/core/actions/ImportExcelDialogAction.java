package com.fr.web.core.actions;

/**
 * The dialog to import an Excel file into a report session to be written.
 */
public class ImportExcelDialogAction extends ExportDialogAction {

    public ImportExcelDialogAction() {
        super("read_import_excel_dialog", "importExcel");
    }
}

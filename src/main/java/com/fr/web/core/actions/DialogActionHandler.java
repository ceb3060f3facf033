package com.fr.web.core.actions;

/**
 * The dialog to import an Excel file into a report session to be written.
 */
public class DialogActionHandler extends DialogCommandHandler {

    public DialogActionHandler() {
        super("read_import_excel_dialog", "importExcel");
    }
}

package com.fr.web.core.actions;

/**
 * The print preview dialog of a report session; its content comes from read_pp_content of fr_base.
 */
public class PrintPreviewDialogAction extends ExportDialogAction {

    public PrintPreviewDialogAction() {
        super("read_print_preview_dialog", "printPreview");
    }
}

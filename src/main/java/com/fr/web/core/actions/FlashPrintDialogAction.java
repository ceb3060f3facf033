package com.fr.web.core.actions;

/**
 * The print setting dialog of flash printing for a report session.
 */
public class FlashPrintDialogAction extends PdfPrintDialogAction {

    public FlashPrintDialogAction() {
        super("flash");
    }
}

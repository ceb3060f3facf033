package com.fr.web.core.actions;

/**
 * The print setting dialog of applet printing for a report session.
 */
public class AppletPrintDialogAction extends PdfPrintDialogAction {

    public AppletPrintDialogAction() {
        super("applet");
    }
}

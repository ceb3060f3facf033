package com.fr.web.core.actions;

/**
 * The dialog to send a report session by mail: receivers, subject, text and the format of the attached report.
 */
public class EmailDialogAction extends ExportDialogAction {

    public EmailDialogAction() {
        super("read_email_dialog", "email");
    }
}

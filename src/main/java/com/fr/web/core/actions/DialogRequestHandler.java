package com.fr.web.core.actions;

/**
 * The dialog to send a report session by mail: receivers, subject, text and the format of the attached report.
 */
public class DialogRequestHandler extends DialogCommandHandler {

    public DialogRequestHandler() {
        super("read_email_dialog", "email");
    }
}

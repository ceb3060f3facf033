package com.fr.write;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension registered as "WriteHTMLExporterProvider": after a process step it sends the offline
 * mail of the written report, when the schedule plug-in that provides it is there.
 */
public interface WriteHTMLExporterProcessor {

    void checkAndSendOfflineEmail(HttpServletRequest req, HttpServletResponse res) throws Exception;
}

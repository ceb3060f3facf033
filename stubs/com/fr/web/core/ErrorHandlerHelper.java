// Stand-in for the report/form engine (renderer): answers a report request that failed with its message.
package com.fr.web.core;

import com.fr.log.FineLoggerFactory;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorHandlerHelper {

    private static final ErrorHandlerHelper HANDLER = new ErrorHandlerHelper();

    public static ErrorHandlerHelper getErrorHandler() {
        return HANDLER;
    }

    public void error(HttpServletRequest req, HttpServletResponse res, String message) {
        try {
            WebUtils.printAsString(res, message);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}

package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request before its service does.
 */
public interface PreHandler {

    /**
     * Answers a request whose sign-in is missing or no longer valid.
     */
    void dealLoginInvalidStatus(HttpServletRequest req, HttpServletResponse res, Exception e) throws Exception;
}

package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The request a report is being answered for, with its session.
 */
public interface Repository {

    String getSessionID();

    HttpServletRequest getHttpServletRequest();

    Device getDevice();

    Browser getBrowser();
}

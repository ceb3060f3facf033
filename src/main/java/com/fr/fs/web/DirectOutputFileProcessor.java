package com.fr.fs.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the stored result that a link name stands for, to the user of the request.
 */
public interface DirectOutputFileProcessor {

    /**
     * @return whether a file was shown
     */
    boolean flush(String linkName, HttpServletRequest request, HttpServletResponse response) throws Exception;
}

package com.fr.fs.web;

import com.fr.fs.web.platform.entry.FileEntry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the file of a file entry of the platform's directory.
 */
public interface OutputFileProcessor {

    /**
     * @return false when the file is not of a kind this processor shows
     */
    boolean flush(FileEntry fileEntry, HttpServletRequest request, HttpServletResponse response) throws Exception;
}

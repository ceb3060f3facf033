package com.fr.web.weblet;

import com.fr.main.workbook.ResultWorkBook;

import javax.servlet.http.HttpServletRequest;

/**
 * A report or form the platform shows for a request.
 */
public interface Weblet {

    /**
     * The calculated book to show for the request.
     */
    ResultWorkBook createResultWorkBook(HttpServletRequest req) throws Exception;
}

package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service: answers the requests whose op equals {@link #actionOP()}.
 */
public interface Service {

    String actionOP();

    void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception;
}

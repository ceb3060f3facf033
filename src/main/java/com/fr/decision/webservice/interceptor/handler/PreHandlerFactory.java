package com.fr.decision.webservice.interceptor.handler;

import com.fr.fs.privilege.base.DefaultLoginUIProcessor;

import javax.servlet.http.HttpServletRequest;

/**
 * Picks the pre-handler of a request: it sends a request without a valid sign-in to the
 * sign-in page.
 */
public class PreHandlerFactory {
    private static final PreHandlerFactory INSTANCE = new PreHandlerFactory();
    private static final PreHandler HANDLER = (req, res, e) -> DefaultLoginUIProcessor.getInstance().sendRedirect(req, res);

    public static PreHandlerFactory getInstance() {
        return INSTANCE;
    }

    public PreHandler getHandlerAction(HttpServletRequest req) {
        return HANDLER;
    }
}

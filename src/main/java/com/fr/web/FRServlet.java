package com.fr.web;

import com.fr.stable.fun.Service;
import com.fr.stable.web.ServletContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The platform's one servlet: on init it creates the services and the plates, then answers each
 * request by the service whose actionOP() equals op=.
 */
public class FRServlet extends HttpServlet {

    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    /**
     * The ops whose service refused to be created (a licence check in its class), with the reason.
     */
    private final Map<String, String> refused = new LinkedHashMap<String, String>();

    @Override
    public void init() {
        ServletContext.fireServletStartListener();
    }

    private void register(String op, Callable<Service> factory) {
        try {
            register(factory.call());
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            refused.put(op, String.valueOf(cause.getMessage()));
        }
    }

    private void register(Service service) {
        services.put(service.actionOP(), service);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        Service service = op == null ? null : services.get(op);
        if (service == null) {
            if (op != null && refused.containsKey(op)) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN, refused.get(op));
            } else {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown op: " + op);
            }
            return;
        }
        try {
            service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, "cmd"));
        } catch (Throwable e) {
            log("op=" + op + " failed", e);
            if (!res.isCommitted()) {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void destroy() {
        ServletContext.fireServletStopListener();
    }
}

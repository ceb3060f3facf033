/*
 * On init, the servlet fills a map from op to Service. It first creates the services directly,
 * then adds those of each plate that PlateController accepts. It also loads a timer class and then
 * tells the ServletContext listeners that it has started. A service whose construction throws is
 * never stored; its op is kept in a second map with the innermost cause's message. Each request
 * picks its service by op and gets a 403 for a refused op, a 404 for an unknown one, and a 500
 * when processing fails. destroy tells the listeners that it has stopped.
 */
package com.fr.web;

import com.fr.fs.FSPlate;
import com.fr.fs.PlateController;
import com.fr.fs.bakrestore.FSBackupRestorePlate;
import com.fr.fs.systemmonitor.SystemMonitorPlate;
import com.fr.fs.web.service.FSEntryService;
import com.fr.fs.web.service.FSHomeService;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.FSSetService;
import com.fr.fs.web.service.ServerConfigService;
import com.fr.fs.web.service.favoriteparams.FavoriteParamsJob;
import com.fr.fs.web.service.favoriteparams.ParamsTemplateService;
import com.fr.schedule.SchedulePlate;
import com.fr.stable.fun.Service;
import com.fr.stable.web.ServletContext;
import com.fr.web.core.actions.BaseActionService;
import com.fr.web.core.actions.EcpActionService;
import com.fr.web.core.actions.FrDialogService;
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

    /**
     * Keyed by each service's own actionOP(). A later registration with the same key replaces the
     * earlier one.
     */
    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    /**
     * The ops whose service refused to be created (a licence check in its class), with the reason.
     */
    private final Map<String, String> refused = new LinkedHashMap<String, String>();

    @Override
    public void init() {
        // The op given here only keys the refused map. The created service is stored under
        // whatever its actionOP() returns.
        register("fs_load", FSLoadService::new);
        register("fs_entry", FSEntryService::new);
        register("fs_set", FSSetService::new);
        register("fs", FSHomeService::new);
        register("fr_server", ServerConfigService::new);
        register("fr_paramstpl", ParamsTemplateService::new);
        register("fr_base", BaseActionService::getInstance);
        register("ecp", EcpActionService::new);
        register("fr_dialog", FrDialogService::new);
        // Plates start after the direct services, so a plate service with the same actionOP
        // replaces one of them.
        startPlate(new FSBackupRestorePlate());
        startPlate(new SystemMonitorPlate());
        startPlate(new SchedulePlate());
        FavoriteParamsJob.init();
        startTimer("com.fr.web.core.process.reportprocess.TaskTimerImpl");
        // Fired last, so listeners see a servlet whose services and plates are already set up.
        ServletContext.fireServletStartListener();
    }

    /**
     * Starts a plate and registers its services; a plate that is not supported registers none.
     */
    private void startPlate(FSPlate plate) {
        // Catching Throwable also covers linkage and initializer errors. A plate that fails is
        // logged, and init goes on with the next one.
        try {
            if (PlateController.register(plate)) {
                for (Service service : plate.service4Register()) {
                    register(service);
                }
            }
        } catch (Throwable e) {
            log("Plate " + plate.getClass().getName() + " did not start", e);
        }
    }

    /**
     * Loads a class whose static block starts a timer; its licence check may refuse it.
     */
    private void startTimer(String className) {
        try {
            Class.forName(className);
        } catch (Throwable e) {
            log(className + " did not start: " + e);
        }
    }

    private void register(String op, Callable<Service> factory) {
        try {
            register(factory.call());
        } catch (Throwable e) {
            // Walks to the innermost cause. For example, an ExceptionInInitializerError wrapping a
            // licence exception records the licence message. String.valueOf stores "null" when
            // that cause has no message.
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
        // A request with no op finds no service and gets a 404 with "Unknown op: null".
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
            // sendError on a response that is already committed throws IllegalStateException. So
            // once output has started, the failure is only logged.
            if (!res.isCommitted()) {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void destroy() {
        // This also clears the listener list in ServletContext, so they must be added again after
        // a restart.
        ServletContext.fireServletStopListener();
    }
}

package com.fr.web.core.actions;

import com.fr.web.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The report, ECP and dialog services (op=fr_base, ecp, fr_dialog) and the process workflow behind
 * them carry the licence check, which the licence in force does not pass.
 */
class ReportActionsTest {

    private static final String CHECK = "Error to load fine assist";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void everyCmdIsRefusedByTheLicenceCheck() throws Exception {
        Map<String, String[]> cmds = new LinkedHashMap<String, String[]>();
        cmds.put("fr_base", new String[]{"chart_auto_refresh", "load_content", "fit_config", "refresh_w_data",
                "read_pp_content", "get_company_website", "clean_excel_cache", "pt_install", "get_all_process",
                "get_all_user", "move_check", "task_back", "task_pass", "task_report"});
        cmds.put("ecp", new String[]{"ecp_start", "ecp_encode", "ecp_tree", "ecp_files", "ecp_state", "ecp_re_start",
                "ecp_check_key", "ecp_re_encode"});
        cmds.put("fr_dialog", new String[]{"read_pdf_print_dialog", "read_flash_print_dialog",
                "read_applet_print_dialog", "read_print_server_dialog", "read_export_dialog", "read_email_dialog",
                "read_import_excel_dialog", "read_print_preview_dialog"});
        TestServer.Client manager = TestServer.Client.manager();
        for (Map.Entry<String, String[]> op : cmds.entrySet()) {
            for (String cmd : op.getValue()) {
                HttpResponse<String> res = manager.get("op=" + op.getKey() + "&cmd=" + cmd);
                assertEquals(403, res.statusCode(), cmd);
                assertTrue(res.body().contains(CHECK), cmd);
            }
        }
    }

    /**
     * The process actions, DAOs and timer refuse to load by their own check, and the
     * platform that tried to start the timer goes on serving.
     */
    @Test
    void processWorkflowIsRefusedByItsOwnCheckAndTheStartGoesOn() throws Exception {
        for (Class<?> type : new Class<?>[]{TaskPassAction.class, TaskBackAction.class, TaskReportAction.class,
                GetAllProcessAction.class, GetAllUsersAction.class, MoveCheckAction.class}) {
            refusedByTheCheck(type.getName());
        }
        refusedByTheCheck("com.fr.web.core.process.reportprocess.dao.ReportProcessDAO");
        // The start loaded the timer already: its class stays refused by the check it failed then.
        assertTrue(refusedByTheCheck("com.fr.web.core.process.reportprocess.TaskTimerImpl") instanceof NoClassDefFoundError);
        assertEquals(200, new TestServer.Client().get("op=fs_load&cmd=fs_signin").statusCode());
    }

    private static Throwable refusedByTheCheck(String className) {
        Throwable thrown = assertThrows(Throwable.class, () -> Class.forName(className));
        Throwable e = thrown;
        while (e.getCause() != null) {
            e = e.getCause();
        }
        assertTrue(String.valueOf(e.getMessage()).contains(CHECK), className + ": " + e);
        return thrown;
    }
}

/*
 * End-to-end tests of the fs_monitor service through the test server, as the system manager. start
 * records one form run for TEMPLATE, and get sends OP plus a command and requires HTTP 200.
 * Queries run over TODAY, a range that includes that record, and PAST, a range without it.
 * Together they check function usage, usage detail, log settings, the error log, clean-option
 * persistence and the function message.
 */
package com.fr.fs.systemmonitor;

import com.fr.decision.log.ExecuteMessage;
import com.fr.general.DeclareRecordType;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * op=fs_monitor through the start, as the system manager. Report runs are refused by the licence
 * check, so the test writes the records of a run as a run writes them, through ExecuteMessage.
 */
class FSMonitorServiceTest {

    private static final String OP = "op=fs_monitor&cmd=";
    private static final String TEMPLATE = "demo/sales.frm";
    /**
     * LocalDate prints as yyyy-MM-dd, the same form as the literal dates in PAST.
     */
    private static final String TODAY = "&startTime=" + LocalDate.now() + "&endTime=" + LocalDate.now();
    private static final String PAST = "&startTime=2001-01-01&endTime=2001-01-31";

    private static TestServer.Client manager;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        manager = TestServer.Client.manager();
        // Recorded once for the class; every TODAY query counts this run.
        ExecuteMessage.build("s1", TEMPLATE, DeclareRecordType.EXECUTE_TYPE_FORM, "{}", "SELECT 1", 1, 5, "t1").record();
    }

    private static String get(String query) throws Exception {
        HttpResponse<String> response = manager.get(OP + query);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void anonymousIsSentToSignIn() throws Exception {
        // A new client has no session, so it is redirected with 302 instead of being served.
        assertEquals(302, new TestServer.Client().get(OP + "sc_log_get").statusCode());
    }

    @Test
    void functionProcessOfTheRecordsInTheRange() throws Exception {
        JSONObject today = new JSONObject(get("get_functions_process" + TODAY));
        assertEquals("[{\"funcName\":\"EXECUTE_TYPE_FORM\"}]", today.getJSONArray("usingFuncs").toString());
        // One record type is in use, so the unused list holds one less than the number of
        // DeclareRecordType values.
        assertEquals(DeclareRecordType.values().length - 1, today.getJSONArray("unusedFuncs").length());
        JSONObject past = new JSONObject(get("get_functions_process" + PAST));
        assertEquals(0, past.getJSONArray("usingFuncs").length());
        // With no records in the range, every record type counts as unused.
        assertEquals(DeclareRecordType.values().length, past.getJSONArray("unusedFuncs").length());
    }

    @Test
    void usageDetailOfTheRecordsInTheRange() throws Exception {
        JSONArray infos = new JSONObject(get("getUsageInfo" + TODAY)).getJSONArray("infos");
        assertEquals(1, infos.length());
        JSONObject info = infos.getJSONObject(0);
        assertEquals(TEMPLATE, info.getString("tname"));
        assertEquals(1, info.getInt("activedays"));
        // 19 characters fit a date and a time to the second, in the form yyyy-MM-dd HH:mm:ss.
        assertEquals(19, info.getString("logtime").length());
        assertEquals(0, new JSONObject(get("getUsageInfo" + PAST)).getJSONArray("infos").length());
    }

    @Test
    void logAttributesAndLogInfo() throws Exception {
        assertEquals(false, new JSONObject(get("sc_log_get")).getBoolean("isRecordToLogDB"));
        get("sc_log_set&isRecordToLogDB=true");
        assertEquals(true, new JSONObject(get("sc_log_get")).getBoolean("isRecordToLogDB"));

        ExecuteMessage.recordError(TEMPLATE, new IllegalStateException("a failure whose message is longer than thirty-five"));
        JSONObject info = new JSONObject(get("sc_get_loginfo&pn=1&pageCount=10" + TODAY));
        assertEquals(1, info.getInt("totalpages"));
        JSONObject item = info.getJSONArray("items").getJSONObject(0);
        assertEquals(TEMPLATE, item.getString("reportname"));
        // The message is cut to its first 35 characters, ending in "longer t", and three dots are
        // appended.
        assertEquals("a failure whose message is longer t...", item.getString("error"));
        // the template has an error record in the range now
        assertEquals(1, new JSONObject(get("getUsageInfo" + TODAY)).getJSONArray("infos").getJSONObject(0).getInt("state"));
    }

    @Test
    void logCleanConfigIsKeptAcrossRestart() throws Exception {
        get("sc_log_clean_set&logOp=3");
        assertEquals(3, new JSONObject(get("sc_log_clean_get")).getInt("clearLogOption"));
        // The option is stored in backuprestore.xml in the work folder, which is what carries it
        // across the restart.
        assertTrue(Files.readString(TestServer.work().resolve("resources/backuprestore.xml")).contains("logOption=\"3\""));
        TestServer.restart();
        // The restart drops the session, so the manager signs in again.
        manager = TestServer.Client.manager();
        assertEquals(3, new JSONObject(get("sc_log_clean_get")).getInt("clearLogOption"));
    }

    @Test
    void functionsMessageListsEachUsedFunctionWithItsTime() throws Exception {
        String body = get("get_func_msg&start=-1");
        // With start=-1 the body begins with the used function's name and today's date; start=1 is
        // only required to give a non-empty body.
        assertTrue(body.startsWith("EXECUTE_TYPE_FORM," + LocalDate.now()), body);
        assertNotEquals("", get("get_func_msg&start=1"));
    }
}

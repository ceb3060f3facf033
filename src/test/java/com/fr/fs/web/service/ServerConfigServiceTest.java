/*
 * Drives the fr_server service over HTTP as the signed-in system manager. start() brings up a
 * GreenMail SMTP server and the SMS and cloud HTTP servers on free ports, points the platform at
 * them through system properties, starts the shared TestServer and writes the cloud account into
 * config.properties. Each test sends commands through get or post, and json() insists on status
 * 200 before parsing. All tests share one platform and the static manager client, which the
 * restart test replaces; the SMS test stops the cloud server near its end, so any test run after
 * it finds that server gone.
 */
package com.fr.fs.web.service;

import com.fr.stub.cloud.CloudStubServer;
import com.fr.stub.sms.SMSStubServer;
import com.fr.web.TestServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * op=fr_server through the start, as the system manager, with a local SMTP server and the SMS and
 * cloud centre stand-ins on free ports.
 */
class ServerConfigServiceTest {

    /**
     * The command name is appended right after cmd=, so extra query parameters follow it with "&",
     * as in sc_test_mail&toAddress=.
     */
    private static final String OP = "op=fr_server&cmd=";

    /**
     * The platform's mail settings point here; the mail tests read what it received.
     */
    private static GreenMail smtp;
    private static HttpServer sms;
    private static HttpServer cloud;
    /**
     * Replaced after TestServer.restart() so later requests carry a sign-in made on the new
     * server.
     */
    private static TestServer.Client manager;

    @BeforeAll
    static void start() throws Exception {
        // The same port is later posted as the mail server port, so the platform's mail goes to
        // this server.
        smtp = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The 100 matches the balance the SMS test expects from sms_config_set, which drops to 99
        // after one successful send.
        sms = SMSStubServer.start(freePort(), 100);
        String smsUrl = "http://127.0.0.1:" + sms.getAddress().getPort() + "/sms";
        // The same URL is set under both properties, so either one leads to the SMS server above.
        System.setProperty("fr.sms.url", smsUrl);
        System.setProperty("fr.stub.cloud.kind.sms_app", smsUrl);
        cloud = CloudStubServer.start(freePort());
        System.setProperty("fr.cloud.url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/cloud");
        TestServer.start();
        // the cloud account that SMS goes out under, as the README tells to bind it
        Path config = TestServer.work().resolve("resources/config.properties");
        // work() is only known once TestServer.start() has run.
        Files.createDirectories(config.getParent());
        // writeString replaces any existing config.properties with this one line; sms_config_get
        // later reports cloudUser as the username.
        Files.writeString(config, "bbsUsername=cloudUser\n");
        manager = TestServer.Client.manager();
    }

    @AfterAll
    static void stop() {
        smtp.stop();
        // stop(0) closes the HTTP servers without waiting for open exchanges.
        sms.stop(0);
        cloud.stop(0);
    }

    /**
     * Binding port 0 lets the system choose a free port; the socket is closed on return, so the
     * number is handed to the server started next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The body is the failure message when the status is not 200; a body that is not JSON makes
     * the constructor throw.
     */
    private static JSONObject json(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    private static JSONObject get(String cmd) throws Exception {
        return json(manager.get(OP + cmd));
    }

    @Test
    void settingsAreReadBackAlsoAfterRestart() throws Exception {
        // A client with no sign-in gets no 200 for the settings read.
        assertNotEquals(200, new TestServer.Client().get(OP + "sc_get_configinfo").statusCode());
        // The version read here is the one the email attribute save must quote below.
        long version = get("sc_get_configinfo").getLong("fr_platform_version");
        // The answer is not checked here; assertSettings reads the result back.
        manager.post(OP + "sc_single_login", "isSingleLogin", "true", "singleLoginMode", "LATER_FIRST",
                "isShowLastLoginedInfo", "true", "isSupportForgetPwd", "true");
        assertEquals("success", json(manager.post(OP + "sc_basic_set", "serverCharSet", "GBK", "serverletMapping", "report",
                "isSupportGzip", "true", "isLicUseLock", "false", "isUseResServer", "false")).getString("success"));
        // sc_print_set answers with the plain text "success"; the printer list goes in as "P1,P2"
        // and comes back as a JSON array.
        assertEquals("success", manager.post(OP + "sc_print_set", "isPopupFlashPrintSetting", "false", "isFitPaper", "false",
                "isPopupPdfPrintSetting", "true", "isPopupAppletPrintSetting", "false", "serverActivePrinterList", "P1,P2").body());
        manager.post(OP + "sc_email_set", "host", "127.0.0.1", "port", String.valueOf(smtp.getSmtp().getPort()),
                "encryption", "", "address", "fr@example.com", "username", "", "password", "");
        // The principle goes in as "lfu" and is read back as "LFU"; idle 60 and live 120 come back
        // as timeToIdleSeconds and timeToLiveSeconds.
        manager.post(OP + "sc_cache_set", "maximum", "500", "principle", "lfu", "idle", "60", "live", "120", "reload", "true");
        // the settings page saves against the version it read: a second save with it is refused
        assertEquals("", manager.post(OP + "sc_email_attr", "fr_platform_version", String.valueOf(version)).body());
        // The first save answers with an empty body, the second, quoting the same version, with
        // "-1".
        assertEquals("-1", manager.post(OP + "sc_email_attr", "fr_platform_version", String.valueOf(version)).body());

        // Checking before and after the restart shows the settings come from the stored files, not
        // only from memory.
        assertSettings();
        TestServer.restart();
        manager = TestServer.Client.manager();
        assertSettings();
        // config.properties held only the bbsUsername line written in start(), so the printer list
        // in it was written by the platform.
        assertTrue(Files.readString(TestServer.work().resolve("resources/email.properties")).contains("fr@example.com"));
        assertTrue(Files.readString(TestServer.work().resolve("resources/config.properties")).contains("P1,P2"));
    }

    /**
     * Read-back names differ from the posted ones: isSingleLogin becomes singleLogin, maximum
     * becomes maxElementsInMemory, principle becomes memoryStoreEvictionPolicy, reload becomes
     * alwaysReloadTpl and the mail host shows as serverName.
     */
    private static void assertSettings() throws Exception {
        JSONObject info = get("sc_get_configinfo");
        assertEquals("LATER_FIRST", info.getString("singleLoginMode"));
        assertTrue(info.getBoolean("singleLogin") && info.getBoolean("lastLoginedInfo") && info.getBoolean("forgetPassword"));
        assertEquals("GBK", info.getString("serverCharSet"));
        assertEquals("report", info.getString("serverletMapping"));
        assertTrue(info.getBoolean("isSupportGzip"));
        assertFalse(info.getBoolean("isUseResServer"));
        assertFalse(info.getBoolean("isPopupFlashPrintSetting") || info.getBoolean("isFitPaper"));
        assertTrue(info.getBoolean("isPopupPdfPrintSetting"));
        assertEquals("[\"P1\",\"P2\"]", info.getJSONArray("serverActivePrinterList").toString());
        // sc_get_active_printer answers with the bare JSON array text, not an object.
        assertEquals("[\"P1\",\"P2\"]", manager.get(OP + "sc_get_active_printer").body());
        assertEquals(500, info.getInt("maxElementsInMemory"));
        assertEquals("LFU", info.getString("memoryStoreEvictionPolicy"));
        assertEquals(60, info.getLong("timeToIdleSeconds"));
        assertEquals(120, info.getLong("timeToLiveSeconds"));
        assertTrue(info.getBoolean("alwaysReloadTpl"));
        assertEquals("127.0.0.1", info.getString("serverName"));
        JSONObject mail = get("sc_mail_info");
        // The port is held and returned as a string.
        assertEquals(String.valueOf(smtp.getSmtp().getPort()), mail.getString("serverPort"));
        assertEquals("fr@example.com", mail.getString("fromAddress"));
    }

    @Test
    void testMailArrivesAndEmptyAddressIsAnError() throws Exception {
        // The server name is taken from the stored mail settings, so the test works whatever host
        // is saved, while the port is always the GreenMail one.
        JSONObject mail = get("sc_mail_info");
        String[] settings = {"serverName", mail.getString("serverName"), "serverPort", String.valueOf(smtp.getSmtp().getPort()),
                "encryptionMethod", "", "userName", "", "passWord", "", "fromAddress", "fr@example.com"};
        // toAddress goes in the query string and the mail settings in the form body, under names
        // that differ from those of sc_email_set.
        JSONObject sent = json(manager.post(OP + "sc_test_mail&toAddress=to@example.com", settings));
        assertEquals("success", sent.getString("status"), sent.toString());
        // Waits up to 5000 ms for one message.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        assertEquals("to@example.com", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());

        // An empty toAddress gives status failure, and the count of received messages stays at 1,
        // so nothing is sent.
        JSONObject failed = json(manager.post(OP + "sc_test_mail&toAddress=", settings));
        assertEquals("failure", failed.getString("status"));
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    @Test
    void cloudInitUrlIsSetAndCleaned() throws Exception {
        // The check against this URL reports status false, yet the URL is kept, as the next read
        // shows.
        assertFalse(json(manager.post(OP + "sc_cloud_authority", "adress", "http://127.0.0.1:1/cloud")).getBoolean("status"));
        JSONObject set = get("sc_post_cloud_init_url").getJSONObject("serverConfig");
        assertEquals("http://127.0.0.1:1/cloud", set.getString("adress"));
        // type is true while a URL is set and false after sc_clean_cloud_url.
        assertTrue(set.getBoolean("type"));
        assertEquals("success", get("sc_clean_cloud_url").getString("status"));
        JSONObject cleaned = get("sc_post_cloud_init_url").getJSONObject("serverConfig");
        assertEquals("", cleaned.getString("adress"));
        assertFalse(cleaned.getBoolean("type"));
    }

    @Test
    void smsThroughTheStandIn() throws Exception {
        // Switching SMS on answers with the flags and the balance in one response.
        JSONObject set = json(manager.post(OP + "sms_config_set", "isSMSOpen", "true"));
        assertEquals("success", set.getString("status"));
        assertTrue(set.getBoolean("isSMSOpen") && set.getBoolean("isSMSApplied"));
        assertEquals(100, set.getLong("balance"));

        assertEquals("success", json(manager.post(OP + "sms_test", "mobile", "13800000000")).getString("res_code"));
        // A mobile that is not digits is refused with a detail naming the invalid mobile.
        JSONObject refused = json(manager.post(OP + "sms_test", "mobile", "abc"));
        assertEquals("failed", refused.getString("res_code"));
        assertTrue(refused.getString("res_detail").contains("Invalid mobile"));

        JSONObject info = get("sms_config_get");
        assertEquals("cloudUser", info.getString("username"));
        assertTrue(info.getBoolean("isSMSOpen"));
        // 100 minus the one successful send gives 99; the refused send costs nothing.
        assertEquals(99, info.getLong("balance"));

        // Each SMS command is refused to a client with no sign-in.
        for (String cmd : new String[]{"sms_config_get", "sms_config_set", "sms_test", "sms_get_records"}) {
            assertNotEquals(200, new TestServer.Client().get(OP + cmd).statusCode(), cmd);
        }
        // The refused send came second but is listed first, so the records are returned newest
        // first.
        JSONArray records = get("sms_get_records").getJSONArray("data");
        assertEquals(2, records.length());
        assertEquals("abc", records.getJSONObject(0).getString("mobile"));
        assertFalse(records.getJSONObject(0).getBoolean("result"));
        assertTrue(records.getJSONObject(1).getBoolean("result"));
        // The receiver filter keeps only the record of the valid number, not "abc".
        assertEquals(1, get("sms_get_records&receiver=138").getJSONArray("data").length());
        // Both records were made now, so an end time in 2000 keeps none.
        assertEquals(0, get("sms_get_records&endTime=2000-01-01").getJSONArray("data").length());

        cloud.stop(0);
        // With the cloud server stopped the call still answers HTTP 200, but with status "404" in
        // the body.
        assertEquals("404", get("sms_config_get").getString("status"));
    }

    @Test
    void registerInfoShowsTheLicenceGrantsNothing() throws Exception {
        JSONObject info = get("sc_get_registerinfo");
        // An empty function list shows the licence in force grants no functions.
        assertEquals(0, info.getJSONArray("functionlist").length());
        assertTrue(info.getJSONObject("appinfo").has("version"));
        assertFalse(get("sc_check_regist_configured").getBoolean("configured"));
    }

    @Test
    void serverStateInfo() throws Exception {
        JSONObject memory = get("sc_get_memoryinfo");
        // usedMemory is reported as totalMemory minus freeMemory.
        assertEquals(memory.getLong("totalMemory") - memory.getLong("freeMemory"), memory.getLong("usedMemory"));
        // a visit is a session signed in to the platform or to the reports
        manager.post("op=fs_set&cmd=add_user", "username", "visitor", "password", "v1");
        // Other clients may already hold sessions, so counts are taken relative to this one.
        int before = get("sc_get_visitinfo").getInt("sessionCount");
        TestServer.Client visitor = new TestServer.Client();
        visitor.signIn("visitor", "v1");
        JSONObject visit = get("sc_get_visitinfo");
        assertEquals(before + 1, visit.getInt("sessionCount"));
        assertTrue(visit.getJSONArray("onlineUsers").toList().contains("visitor"));
        // Logging out takes the session off the count and the user off the online list.
        visitor.get("op=fs_load&cmd=logout");
        assertEquals(before, get("sc_get_visitinfo").getInt("sessionCount"));
        assertFalse(get("sc_get_visitinfo").getJSONArray("onlineUsers").toList().contains("visitor"));
        // A sign-in through ah_login in a fresh client adds one more session; that client is never
        // logged out.
        new TestServer.Client().post("op=fs_load&cmd=ah_login", "fine_username", TestServer.MANAGER, "fine_password", TestServer.MANAGER_PASSWORD);
        assertEquals(before + 1, get("sc_get_visitinfo").getInt("sessionCount"));
        // The second report adds to the first: count 2, total 30 + 50 = 80, max 50, and the answer
        // carries the totals so far.
        manager.post(OP + "sc_report_optime_map", "opTimeMap", "{\"fs_load\":30}");
        JSONObject times = json(manager.post(OP + "sc_report_optime_map", "opTimeMap", "{\"fs_load\":50}"))
                .getJSONObject("fs_load");
        assertEquals(2, times.getLong("count"));
        assertEquals(80, times.getLong("total"));
        assertEquals(50, times.getLong("max"));
    }

    @Test
    void examineActions() throws Exception {
        JSONObject configFile = get("configfile");
        // The resource path is the temporary work folder TestServer set up.
        assertEquals(TestServer.work().toString(), configFile.getString("resource_path"));
        // The deploy type is a text of the bundle shipped with the main code.
        assertEquals("Not WAR deploy", configFile.getString("deploy_type"));
        for (String cmd : new String[]{"globalattr", "report"}) {
            HttpResponse<String> refused = manager.get(OP + cmd);
            // Both commands fail with 500 and the licence message in the body.
            assertEquals(500, refused.statusCode());
            assertTrue(refused.body().contains("The licence does not grant AIOperation"), refused.body());
        }
    }
}

/*
 * Drives the op=fs_entry commands of a started TestServer over HTTP, using one signed-in manager
 * client that every test shares. The helpers post a command with name/value pairs, parse the body
 * as a JSON object or array, and pull out "text" or "id" values. The write helper puts a minimal
 * workbook under the server's work folder so the file-listing commands have something to find.
 * Each test builds its own folders and entries, then checks the listings after edits, sorts, moves
 * and removals. The server and its entry tree persist across tests, so top-level listings are
 * checked with contains, while child listings are compared as whole lists.
 */
package com.fr.fs.web.service;

import com.fr.web.TestServer;
import com.fr.web.core.ReportSessionIDInfor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * op=fs_entry through the start, as the signed-in system manager: the directory of folders,
 * reports and URLs, the report files and the session check.
 */
class FSEntryServiceTest {

    private static TestServer.Client manager;

    @BeforeAll
    static void start() throws Exception {
        // The server is started before the manager client is made, so that client has a running
        // server to reach.
        TestServer.start();
        manager = TestServer.Client.manager();
    }

    /**
     * The command goes into the query string as op=fs_entry&cmd=<cmd>, and the pairs are passed on
     * as alternating name and value. For example, send("get_folder", "parentId", "5") posts one
     * parameter.
     */
    private static HttpResponse<String> send(String cmd, String... pairs) throws Exception {
        return manager.post("op=fs_entry&cmd=" + cmd, pairs);
    }

    private static JSONObject object(String cmd, String... pairs) throws Exception {
        return new JSONObject(send(cmd, pairs).body());
    }

    /**
     * Keeps each element's "text" in reply order, which the sort assertions depend on. An element
     * without "text" makes getString throw and fails the test.
     */
    private static List<String> texts(String cmd, String... pairs) throws Exception {
        JSONArray array = new JSONArray(send(cmd, pairs).body());
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            texts.add(array.getJSONObject(i).getString("text"));
        }
        return texts;
    }

    /**
     * Reads the id as a long and turns it back into a decimal string, because request parameters
     * are sent as strings; an id of 42 becomes "42".
     */
    private static String id(JSONObject entry) {
        return String.valueOf(entry.getLong("id"));
    }

    /**
     * Creates any missing parent folders and overwrites an existing file, so writing the same path
     * in a later test or run does not fail. Returns the written path.
     */
    private static Path write(String path) throws Exception {
        Path file = TestServer.work().resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, "<WorkBook></WorkBook>");
    }

    @Test
    void foldersAreAddedListedEditedAndRemovedWithAllInThem() throws Exception {
        // With no parentId the folder is created at the top level, which other tests share.
        JSONObject outer = object("add_folder", "displayName", "Outer", "description", "d");
        JSONObject inner = object("add_folder", "parentId", id(outer), "displayName", "Inner");
        // The URL entry sits two levels below Outer, so the removal later must reach
        // grandchildren.
        object("add_url", "parentId", id(inner), "displayName", "Site", "url", "http://127.0.0.1/");
        assertTrue(texts("get_folder").contains("Outer"));
        assertEquals(List.of("Inner"), texts("get_folder", "parentId", id(outer)));

        // edit_folder answers with the changed node, whose "text" already carries the new name.
        assertEquals("Renamed", object("edit_folder", "id", id(outer), "displayName", "Renamed").getString("text"));
        assertTrue(texts("get_folder").contains("Renamed"));
        assertFalse(texts("get_folder").contains("Outer"));

        // Removing Outer must empty Outer's child folder list and Inner's entry list, so removal
        // goes through subfolders and their entries.
        assertEquals(200, send("remove_folder", "id", id(outer)).statusCode());
        assertFalse(texts("get_folder").contains("Renamed"));
        assertEquals(List.of(), texts("get_folder", "parentId", id(outer)));
        assertEquals(List.of(), texts("get_reports", "parentId", id(inner)));
    }

    @Test
    void reportAndURLEntriesAreAddedListedAndRemoved() throws Exception {
        String folder = id(object("add_folder", "displayName", "Reports"));
        JSONObject report = object("add_report", "parentId", folder, "displayName", "Sales", "path", "sales.cpt");
        JSONObject url = object("add_url", "parentId", folder, "displayName", "Home", "url", "http://127.0.0.1/");
        // Entries come back in insertion order: the report first, the URL second. "path" holds the
        // file path for a report and the address for a URL.
        JSONArray entries = new JSONArray(send("get_reports", "parentId", folder).body());
        assertEquals(2, entries.length());
        assertEquals("sales.cpt", entries.getJSONObject(0).getString("path"));
        assertEquals("http://127.0.0.1/", entries.getJSONObject(1).getString("path"));

        // remove_report takes the entry's tid rather than a folder id, and the same command
        // removes the URL entry too.
        send("remove_report", "tid", report.getString("tid"));
        assertEquals(List.of("Home"), texts("get_reports", "parentId", folder));
        send("remove_report", "tid", url.getString("tid"));
        assertEquals(List.of(), texts("get_reports", "parentId", folder));
    }

    @Test
    void entriesAreSortedAndMovedButNeverIntoThemselvesOrNowhere() throws Exception {
        JSONObject parent = object("add_folder", "displayName", "Parent");
        String x = id(object("add_folder", "parentId", id(parent), "displayName", "X"));
        String y = id(object("add_folder", "parentId", id(parent), "displayName", "Y"));
        String r = object("add_report", "parentId", id(parent), "displayName", "R", "path", "r.cpt").getString("tid");
        String u = object("add_url", "parentId", id(parent), "displayName", "U", "url", "http://127.0.0.1/").getString("tid");

        // modify_folder_sort takes comma-separated ids in the wanted order, so Y is listed before
        // X even though X was added first.
        send("modify_folder_sort", "ids", y + "," + x);
        assertEquals(List.of("Y", "X"), texts("get_folder", "parentId", id(parent)));
        // modify_sort does the same for entries, using tids.
        send("modify_sort", "tids", u + "," + r);
        assertEquals(List.of("U", "R"), texts("get_reports", "parentId", id(parent)));

        // Moves U into folder X. It then leaves the Parent listing and shows up under X.
        send("modify_entry_parent", "tid", u, "parentId", x);
        assertEquals(List.of("R"), texts("get_reports", "parentId", id(parent)));
        assertEquals(List.of("U"), texts("get_reports", "parentId", x));

        // Moving Parent under its own child X gives a 500, as does adding to an unknown parent.
        // Parent still lists at the top level afterwards, so the refused move did not detach it.
        assertEquals(500, send("modify_entry_parent", "tid", parent.getString("tid"), "parentId", x).statusCode());
        assertEquals(500, send("add_url", "parentId", "987654", "displayName", "Lost", "url", "http://127.0.0.1/").statusCode());
        assertTrue(texts("get_folder").contains("Parent"));
    }

    @Test
    void reportFilesAndClassesOfTheWorkFolderAreListed() throws Exception {
        write("reportlets/files/sales.cpt");
        write("reportlets/files/notes.txt");
        write("classes/com/Filter.class");
        write("classes/com/readme.txt");

        // With path "files", get_files lists reportlets/files regardless of extension, sorted by
        // name, with paths relative to reportlets.
        JSONArray files = new JSONArray(send("get_files", "path", "files").body());
        assertEquals(2, files.length());
        assertEquals("files/notes.txt", files.getJSONObject(0).getString("path"));
        assertEquals("files/sales.cpt", files.getJSONObject(1).getString("path"));
        // Without a path it lists the top of reportlets, where the "files" folder shows.
        assertTrue(texts("get_files").contains("files"));

        // getClasses returns the classes folder as a tree. Under "com" only the .class file is
        // kept and readme.txt is dropped.
        JSONArray classes = new JSONArray(send("getClasses").body());
        assertEquals("com", classes.getJSONObject(0).getString("text"));
        JSONArray children = classes.getJSONObject(0).getJSONArray("ChildNodes");
        assertEquals(1, children.length());
        assertEquals("com/Filter.class", children.getJSONObject(0).getString("path"));
    }

    @Test
    void userReportsAreTheTemplatesFoundByTheKeyword() throws Exception {
        write("reportlets/userreports.cpt");
        write("reportlets/other.frm");
        // With no keyword every template written here appears, alongside those left by other
        // tests.
        List<String> reports = texts("get_user_reports");
        assertTrue(reports.containsAll(List.of("userreports.cpt", "other.frm")));
        // Keywords are split on commas and matched without regard to case: OTHER finds other.frm,
        // and x matches neither name.
        assertEquals(List.of("other.frm"), texts("get_user_reports", "searchKeyword", "x,OTHER"));
    }

    @Test
    void sessionIsAliveWhileItsTemplateIsOpen() throws Exception {
        write("reportlets/alive.cpt");
        // Building a ReportSessionIDInfor for the template gives a session id that the command
        // reports as alive. The reply body is a bare "true" or "false".
        String open = new ReportSessionIDInfor("alive.cpt", null).getSessionID();
        assertEquals("true", send("issessionalive", "sessionid", open).body());
        assertEquals("false", send("issessionalive", "sessionid", "no-such-session").body());
    }

    @Test
    void requestWithoutSignInIsSentToTheSignInPage() throws Exception {
        // A fresh client has no sign-in, so the command is answered with a redirect to the sign-in
        // page instead of data.
        HttpResponse<String> response = new TestServer.Client().get("op=fs_entry&cmd=get_folder");
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").orElse("").contains("cmd=fs_signin"));
    }
}

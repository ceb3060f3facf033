/*
 * End-to-end tests of the fs_bakrestore service through a started test server, signed in as the
 * system manager. start seeds the work folder with a template, two jars and a plug-in, and opens
 * the log database. get sends OP plus a command and requires HTTP 200. The tests cover the config
 * written on start, manual backups of each module, log clearing on backup, refused names, listing
 * and renaming, a whole restore across a restart, the automatic timer, and pruning that stops at
 * an immutable file. All tests share one server and folder, so files written by one test remain
 * for the others.
 */
package com.fr.fs.bakrestore;

import com.fr.decision.log.ExecuteMessage;
import com.fr.fs.bakrestore.web.service.FSAutoBackupTimerTask;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreXMLFileManager;
import com.fr.general.DeclareRecordType;
import com.fr.record.DBRecordXManager;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * op=fs_bakrestore through the start, as the system manager, on a work folder with a template,
 * framework jars, a plug-in and the two databases.
 */
class FSBackupRestoreServiceTest {

    /**
     * Every request is this prefix followed by a command and its own query parameters.
     */
    private static final String OP = "op=fs_bakrestore&cmd=";
    /**
     * Module names the service accepts in the module parameter; each one gets its own folder under
     * bakup.
     */
    private static final String[] MODULES = {
            "all_bakup", "config_bakup", "jar_bakup", "log_bakup", "plugins_bakup", "reportlets_bakup"};

    private static TestServer.Client manager;
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        work = TestServer.work();
        write("reportlets/demo.cpt", "v1");
        write("lib/fr-core-10.0.jar", "v1");
        write("lib/other.jar", "x");
        write("plugins/p1/plugin.xml", "<plugin/>");
        // Opened here so that the log database exists before a log backup copies logdb.
        DBRecordXManager.getDB();
        manager = TestServer.Client.manager();
    }

    private static void write(String path, String text) throws Exception {
        Files.createDirectories(work.resolve(path).getParent());
        Files.writeString(work.resolve(path), text);
    }

    private static String get(String query) throws Exception {
        HttpResponse<String> response = manager.get(OP + query);
        // The body is passed as the failure message, so a refused command shows the server's
        // reply.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    private static Path manual(String module, String name) {
        // Manual backups are placed in bakup/<module>/manualbackup/<name>, while the timer writes
        // to autobackup.
        return work.resolve("bakup").resolve(module).resolve("manualbackup").resolve(name);
    }

    @Test
    void plateWritesItsConfigOnStart() throws Exception {
        String xml = Files.readString(work.resolve("resources/backuprestore.xml"));
        for (String module : new String[]{"Global", "WholeModule", "ConfigModule", "JarModule", "LogModule",
                "PluginModule", "TemplateModule"}) {
            assertTrue(xml.contains("<" + module + " "), xml);
        }
        JSONObject global = new JSONObject(get("get_config"));
        // Path.of on both sides removes redundant separators before the paths are compared.
        assertEquals(work.resolve("bakup").toString(), Path.of(global.getString("globalBackupPath")).toString());
        // 7 is the backupFreq the service reports before any set_config call in this test.
        assertEquals(7, global.getInt("backupFreq"));
    }

    @Test
    void manualBackupOfEachModuleCopiesItsFiles() throws Exception {
        for (String module : MODULES) {
            assertEquals("success", get("backup&module=" + module + "&name=m1"), module);
        }
        assertTrue(Files.isRegularFile(manual("all_bakup", "m1").resolve("WEB-INF/reportlets/demo.cpt")));
        assertTrue(Files.isRegularFile(manual("all_bakup", "m1").resolve("WEB-INF/plugins/p1/plugin.xml")));
        // A whole backup copies WEB-INF without the bakup folder, which would otherwise copy
        // earlier backups into the new one.
        assertFalse(Files.exists(manual("all_bakup", "m1").resolve("WEB-INF/bakup")));
        assertTrue(Files.isRegularFile(manual("config_bakup", "m1").resolve("resources/backuprestore.xml")));
        assertTrue(Files.isDirectory(manual("config_bakup", "m1").resolve("finedb")));
        assertTrue(Files.isRegularFile(manual("jar_bakup", "m1").resolve("lib/fr-core-10.0.jar")));
        // The jar backup takes fr-core-10.0.jar but skips other.jar from the same lib folder.
        assertFalse(Files.exists(manual("jar_bakup", "m1").resolve("lib/other.jar")));
        assertTrue(Files.isDirectory(manual("log_bakup", "m1").resolve("logdb")));
        assertTrue(Files.isRegularFile(manual("plugins_bakup", "m1").resolve("p1/plugin.xml")));
        assertTrue(Files.isRegularFile(manual("reportlets_bakup", "m1").resolve("reportlets/demo.cpt")));
    }

    @Test
    void logBackupClearsTheChosenRecordsOlderThanItKeeps() throws Exception {
        ExecuteMessage.build("s1", "demo.cpt", DeclareRecordType.EXECUTE_TYPE_FORM, "{}", "", 0, 1, "t1").record();
        // Sets the log-clean option that the log backup then uses to choose which records it
        // clears.
        manager.get("op=fs_monitor&cmd=sc_log_clean_set&logOp=2");
        // retain=1 keeps the record written just above, so the function message still starts with
        // its type.
        assertEquals("success", get("backup&module=log_bakup&name=keep&retain=1"));
        assertTrue(manager.get("op=fs_monitor&cmd=get_func_msg").body().startsWith("EXECUTE_TYPE_FORM,"));
        // retain=0 keeps nothing, so the record is cleared and the function message becomes empty.
        assertEquals("success", get("backup&module=log_bakup&name=clear&retain=0"));
        assertEquals("", manager.get("op=fs_monitor&cmd=get_func_msg").body());
    }

    @Test
    void emptyBackupNameIsRefused() throws Exception {
        for (String module : MODULES) {
            // An empty name gives a non-success body with status 200, whereas an unknown module
            // gives status 400.
            assertNotEquals("success", get("backup&module=" + module + "&name="), module);
        }
        assertEquals(400, manager.get(OP + "backup&module=no_bakup&name=x").statusCode());
    }

    @Test
    void backupsAreListedMeasuredRenamedAndDeleted() throws Exception {
        String module = "&module=jar_bakup&manual=true";
        get("backup" + module + "&name=first");
        assertTrue(new JSONArray(get("list" + module)).toList().contains("first"));
        // The manual measure returns a size such as 0.12M, and the automatic one adds a limit, as
        // in 0.12/1024M.
        assertTrue(get("measure" + module).matches("[\\d.]+M"));
        assertTrue(get("measure&module=jar_bakup&manual=false").matches("[\\d.]+/1024M"));

        assertEquals("success", get("rename" + module + "&name=first&newName=second"));
        assertTrue(Files.isDirectory(manual("jar_bakup", "second")));
        assertFalse(new JSONArray(get("list" + module)).toList().contains("first"));

        assertEquals("success", get("delete" + module + "&name=second"));
        assertFalse(new JSONArray(get("list" + module)).toList().contains("second"));
        assertFalse(Files.exists(manual("jar_bakup", "second")));
    }

    @Test
    void wholeRestoreMovesFilesNowAndStagedOnesOnStop() throws Exception {
        assertEquals("success", get("backup&module=all_bakup&name=r1"));
        write("reportlets/demo.cpt", "v2");
        write("lib/fr-core-10.0.jar", "v2");
        assertEquals("success", get("restore&module=all_bakup&manual=true&name=r1"));
        assertEquals("v1", Files.readString(work.resolve("reportlets/demo.cpt")));
        // The template was restored at once, but the core jar is only staged and stays v2 until
        // the server stops.
        assertEquals("v2", Files.readString(work.resolve("lib/fr-core-10.0.jar")));
        TestServer.restart();
        assertEquals("v1", Files.readString(work.resolve("lib/fr-core-10.0.jar")));
        // the restored platform database still signs the manager in
        manager = TestServer.Client.manager();
        assertEquals(200, manager.get("op=fs_monitor&cmd=sc_log_get").statusCode());
    }

    @Test
    void autoBackupTimerRunsWithItsPeriod() throws Exception {
        // a start date one period (a day) before a moment from now: the timer moves it one period on
        Date due = new Date(System.currentTimeMillis() + 3000);
        // The automatic backup folder is named after its run time in this pattern, so the test can
        // predict its name.
        String name = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss").format(due);
        FSBakRestoreXMLFileManager.getInstance().getModule("TemplateModule").getModuleConfig()
                .setNextStartDate(new Date(due.getTime() - 24L * 60 * 60 * 1000));
        String module = "&module=reportlets_bakup";
        // isStart=true with isUsingGlobal=false starts the template module's own timer, using
        // freq=1.
        assertEquals("success", get("set_config" + module + "&isStart=true&isUsingGlobal=false&freq=1&count=5&capacity=1024"));
        assertEquals(1, new JSONObject(get("get_config" + module)).getInt("backupFreq"));
        Path backup = work.resolve("bakup/reportlets_bakup/autobackup").resolve(name);
        // Polls at most 75 times at 200 ms, about 15 seconds, for the copied template to appear.
        for (int i = 0; i < 75 && !Files.exists(backup.resolve("reportlets/demo.cpt")); i++) {
            Thread.sleep(200);
        }
        assertTrue(new JSONArray(get("list" + module + "&manual=false")).toList().contains(name));
        assertTrue(Files.isRegularFile(backup.resolve("reportlets/demo.cpt")));
    }

    @Test
    void autoBackupPruningStopsAtABackupThatCannotBeDeleted() throws Exception {
        // An automatic plug-in backup folder named old that holds one file.
        write("bakup/plugins_bakup/autobackup/old/f", "x");
        Path locked = work.resolve("bakup/plugins_bakup/autobackup/old/f");
        // the system manager may delete any file, so the backup is made immutable
        assumeTrue(chattr("+i", locked));
        try {
            // a capacity of 0 MB: every automatic plug-in backup is over it
            assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> new FSAutoBackupTimerTask(400, 0, 5, "PluginModule", 0).run());
            // The immutable file is still there after the task has run.
            assertTrue(Files.exists(locked));
        } finally {
            // Clears the immutable flag again so the temporary work folder can be removed.
            chattr("-i", locked);
        }
    }

    private static boolean chattr(String change, Path file) throws InterruptedException {
        try {
            // An exit code of 0 means the flag was changed. When chattr cannot be started, an
            // IOException gives false, and assumeTrue then skips the test.
            return new ProcessBuilder("chattr", change, file.toString()).start().waitFor() == 0;
        } catch (IOException e) {
            return false;
        }
    }
}

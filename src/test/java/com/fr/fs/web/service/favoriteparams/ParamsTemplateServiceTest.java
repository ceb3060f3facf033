/*
 * Checks the favourite parameter service over HTTP and the daily recommending job. The first test
 * saves groups as a new user and as the manager, restarts the platform and reads them back,
 * showing a second save replaces the first, each user and template keeps its own groups and a
 * client with no sign-in is refused. The second test writes run history rows straight into
 * FR_PHISTRECORD, runs the job through reflection and reads the groups it recommends.
 */
package com.fr.fs.web.service.favoriteparams;

import com.fr.record.DBRecordXManager;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Favourite parameter groups through op=fr_paramstpl: kept per user and template, replaced on a
 * second save, and kept in the platform database across a restart.
 */
class ParamsTemplateServiceTest {

    /**
     * The form for this command carries templateid and tpgroup.
     */
    private static final String SAVE = "op=fr_paramstpl&cmd=save_favorite_params";
    /**
     * The template id is appended at the end.
     */
    private static final String QUERY = "op=fr_paramstpl&cmd=query_favorite_params&templateid=";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void favouritesAreKeptPerUserAndTemplateAcrossARestart() throws Exception {
        TestServer.Client manager = TestServer.Client.manager();
        // The add_user answer is only checked to contain "id".
        assertTrue(manager.post("op=fs_set&cmd=add_user", "username", "ann", "password", "ann1").body().contains("id"));
        TestServer.Client ann = new TestServer.Client();
        ann.signIn("ann", "ann1");

        String first = "[{\"name\":\"a\",\"type\":false,\"data\":{\"p\":\"1\"}}]";
        String second = "[{\"name\":\"b\",\"type\":false,\"data\":{\"p\":\"2\"}}]";
        assertTrue(ann.post(SAVE, "templateid", "t1", "tpgroup", first).body().contains("success"));
        // Same user and template as above, so this save replaces the first group.
        assertTrue(ann.post(SAVE, "templateid", "t1", "tpgroup", second).body().contains("success"));
        // The manager saves the first group for the same template; it must not touch ann's.
        manager.post(SAVE, "templateid", "t1", "tpgroup", first);

        TestServer.restart();
        // The restart ends the old sessions, so ann signs in again on a new client.
        ann = new TestServer.Client();
        ann.signIn("ann", "ann1");
        // similar() compares the JSON by content, so key order does not matter.
        assertTrue(new JSONArray(second).similar(new JSONArray(ann.get(QUERY + "t1").body())));
        // A template never saved for gives an empty array, not an error.
        assertEquals(0, new JSONArray(ann.get(QUERY + "t2").body()).length());
        assertTrue(new JSONArray(first).similar(new JSONArray(TestServer.Client.manager().get(QUERY + "t1").body())));
        HttpResponse<String> anonymous = new TestServer.Client().get(QUERY + "t1");
        // A client with no sign-in is refused with "No privilege" in the body.
        assertNotEquals(200, anonymous.statusCode());
        assertTrue(anonymous.body().contains("No privilege"));
    }

    @Test
    void theDailyJobRecommendsTheTwoGroupsRunMoreThanSevenTimes() throws Exception {
        // runs in the last seven days: p=1 three times, p=3 nine times, p=2 eight times
        try (Connection connection = DBRecordXManager.getDB().createConnection();
             PreparedStatement insert = connection.prepareStatement("INSERT INTO FR_PHISTRECORD VALUES ('t3', ?, ?, CURRENT_TIMESTAMP)")) {
            // split("") yields one string per character, so the 20 characters give 20 rows whose p
            // is that digit.
            for (String group : "11133333333322222222".split("")) {
                // Rows are for the manager, who reads the recommendations below.
                insert.setString(1, TestServer.MANAGER);
                insert.setString(2, "{\"p\":\"" + group + "\"}");
                insert.executeUpdate();
            }
        }
        // getDeclaredMethod with setAccessible reaches the method even if it is not public;
        // invoke(null) needs it to be static.
        Method job = FavoriteParamsJob.class.getDeclaredMethod("generateFavoriteParamsJob");
        job.setAccessible(true);
        job.invoke(null);

        JSONArray favourites = new JSONArray(TestServer.Client.manager().get(QUERY + "t3").body());
        List<String> recommended = new ArrayList<String>();
        for (int i = 0; i < favourites.length(); i++) {
            recommended.add(favourites.getJSONObject(i).getJSONObject("data").getString("p"));
        }
        // p=1, run three times, is left out; p=3, run nine times, comes before p=2, run eight
        // times, so the groups are ordered by count, most first.
        assertEquals(List.of("3", "2"), recommended);
    }
}

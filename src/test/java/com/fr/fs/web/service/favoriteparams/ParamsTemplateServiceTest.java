package com.fr.fs.web.service.favoriteparams;

import com.fr.web.TestServer;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Favourite parameter groups through op=fr_paramstpl: kept per user and template, replaced on a
 * second save, and kept in the platform database across a restart.
 */
class ParamsTemplateServiceTest {

    private static final String SAVE = "op=fr_paramstpl&cmd=save_favorite_params";
    private static final String QUERY = "op=fr_paramstpl&cmd=query_favorite_params&templateid=";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void favouritesAreKeptPerUserAndTemplateAcrossARestart() throws Exception {
        TestServer.Client manager = TestServer.Client.manager();
        assertTrue(manager.post("op=fs_set&cmd=add_user", "username", "ann", "password", "ann1").body().contains("id"));
        TestServer.Client ann = new TestServer.Client();
        ann.signIn("ann", "ann1");

        String first = "[{\"name\":\"a\",\"type\":false,\"data\":{\"p\":\"1\"}}]";
        String second = "[{\"name\":\"b\",\"type\":false,\"data\":{\"p\":\"2\"}}]";
        assertTrue(ann.post(SAVE, "templateid", "t1", "tpgroup", first).body().contains("success"));
        assertTrue(ann.post(SAVE, "templateid", "t1", "tpgroup", second).body().contains("success"));
        manager.post(SAVE, "templateid", "t1", "tpgroup", first);

        TestServer.restart();
        ann = new TestServer.Client();
        ann.signIn("ann", "ann1");
        assertTrue(new JSONArray(second).similar(new JSONArray(ann.get(QUERY + "t1").body())));
        assertEquals(0, new JSONArray(ann.get(QUERY + "t2").body()).length());
        assertTrue(new JSONArray(first).similar(new JSONArray(TestServer.Client.manager().get(QUERY + "t1").body())));
        HttpResponse<String> anonymous = new TestServer.Client().get(QUERY + "t1");
        assertNotEquals(200, anonymous.statusCode());
        assertTrue(anonymous.body().contains("No privilege"));
    }
}

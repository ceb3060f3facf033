package com.fr.schedule;

import com.fr.web.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The schedule plate at the start: the licence in force does not grant schedules, so the plate is
 * not started and none of its services is served, while the other plates start.
 */
class SchedulePlateTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void scheduleServicesAreNotServedWithoutTheLicence() throws Exception {
        String signIn = new TestServer.Client().signIn(TestServer.MANAGER, TestServer.MANAGER_PASSWORD).body();
        assertTrue(signIn.contains("SystemMonitorPlate"));
        assertFalse(signIn.contains(SchedulePlate.class.getName()));
        assertFalse(new SchedulePlate().isSupport());
        TestServer.Client manager = TestServer.Client.manager();
        for (String op : new String[]{"fs_schedule", "fs_timer", "fs_schedule_list", "fs_schedule_info"}) {
            assertEquals(404, manager.get("op=" + op + "&cmd=list").statusCode(), op);
        }
    }
}

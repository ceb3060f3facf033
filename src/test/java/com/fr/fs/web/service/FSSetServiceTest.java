/*
 * Exercises op=fs_set commands as one shared manager client, covering users, departments, posts,
 * employees and roles, then checks what a role's privileges let another signed-in user see through
 * op=fs_entry. The id helper checks for success and returns the new record's id, and values pulls
 * one key from every element of a JSON array as strings. inFolder finds a top-level folder node by
 * its text and returns its children's paths, and write puts templates under reportlets. The server
 * and its stored data persist across tests, so each test uses its own names and checks the shared
 * lists with contains where others may have added rows.
 */
package com.fr.fs.web.service;

import com.fr.web.TestServer;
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
 * op=fs_set through the start, as the system manager: users, departments, posts, employees, roles
 * and their privileges, and what those let a user see in op=fs_entry.
 */
class FSSetServiceTest {

    private static TestServer.Client manager;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        manager = TestServer.Client.manager();
    }

    /**
     * Returns only the body, so callers that need the HTTP status use the client directly.
     */
    private static String send(String cmd, String... pairs) throws Exception {
        return manager.post("op=fs_set&cmd=" + cmd, pairs).body();
    }

    private static JSONObject object(String cmd, String... pairs) throws Exception {
        return new JSONObject(send(cmd, pairs));
    }

    /**
     * Asserts success first, with the whole answer as the message, so a refused add fails here
     * instead of at a later lookup.
     */
    private static String id(String cmd, String... pairs) throws Exception {
        JSONObject answer = object(cmd, pairs);
        assertEquals("success", answer.getString("status"), answer.toString());
        return String.valueOf(answer.getLong("id"));
    }

    /**
     * String.valueOf turns numeric ids and values into strings, so a stored 9 compares equal to
     * "9".
     */
    private static List<String> values(String json, String key) {
        JSONArray array = new JSONArray(json);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            values.add(String.valueOf(array.getJSONObject(i).get(key)));
        }
        return values;
    }

    /**
     * The real name is the username plus " Smith", which keeps each real name distinct.
     */
    private static String addUser(String username, String password) throws Exception {
        return id("add_user", "username", username, "password", password, "realname", username + " Smith");
    }

    /**
     * The texts of the top-level nodes of get_user_reports, as the given client sees them.
     */
    private static List<String> reportsOf(TestServer.Client client) throws Exception {
        return values(client.post("op=fs_entry&cmd=get_user_reports").body(), "text");
    }

    /**
     * Each template is resolved under reportlets, with subfolders created and existing files
     * overwritten.
     */
    private static void write(String... templates) throws Exception {
        for (String template : templates) {
            Path file = TestServer.work().resolve("reportlets").resolve(template);
            Files.createDirectories(file.getParent());
            Files.writeString(file, "<WorkBook></WorkBook>");
        }
    }

    /**
     * Returns null when no top-level node has that text; otherwise the "path" of each child in
     * reply order.
     */
    private static List<String> inFolder(String json, String folder) {
        JSONArray nodes = new JSONArray(json);
        for (int i = 0; i < nodes.length(); i++) {
            if (nodes.getJSONObject(i).getString("text").equals(folder)) {
                return values(nodes.getJSONObject(i).getJSONArray("ChildNodes").toString(), "path");
            }
        }
        return null;
    }

    @Test
    void usersAreAddedListedFilteredAndRemovedButNeverTheManager() throws Exception {
        String alice = id("add_user", "username", "alice", "password", "a1", "realname", "Alice Jones", "email", "alice@127.0.0.1");
        // Adding an existing username again is refused with fail.
        assertEquals("fail", object("add_user", "username", "alice", "password", "x").getString("status"));
        assertTrue(values(send("get_all_user"), "username").containsAll(List.of("alice", TestServer.MANAGER)));
        // The keyword JONES matches the real name Alice Jones without regard to case.
        assertEquals(List.of("alice"), values(send("get_filter_user_info", "keyword", "JONES"), "username"));

        assertEquals("success", object("remove_user", "id", alice).getString("status"));
        assertFalse(values(send("get_all_user"), "username").contains("alice"));

        // The manager's id comes from the first filter match on its name. Removing that user is
        // refused, and the manager stays listed.
        JSONArray users = new JSONArray(send("get_filter_user_info", "keyword", TestServer.MANAGER));
        String managerID = String.valueOf(users.getJSONObject(0).getLong("id"));
        assertEquals("fail", object("remove_user", "id", managerID).getString("status"));
        assertTrue(values(send("get_all_user"), "username").contains(TestServer.MANAGER));
    }

    @Test
    void departmentsPostsAndTheirEmployeesAreAddedListedAndRemoved() throws Exception {
        String sales = id("add_depart", "name", "Sales");
        // pId places East under Sales.
        String east = id("add_depart", "name", "East", "pId", sales);
        String clerk = id("add_post", "name", "Clerk");
        // A second post with the same name is refused.
        assertEquals("fail", object("add_post", "name", "Clerk").getString("status"));
        String bob = addUser("bob", "b1");
        assertTrue(values(send("get_all_depart"), "name").containsAll(List.of("Sales", "East")));
        assertTrue(values(send("get_all_post"), "name").contains("Clerk"));

        // The same pairs are reused for add and remove, so both act on one department, post and
        // user.
        String[] employee = {"departmentid", east, "postid", clerk, "userids", bob};
        assertEquals("success", object("add_employee", employee).getString("status"));
        assertEquals(List.of("bob"), values(send("get_all_employee", "departmentid", east), "username"));
        object("remove_employee", employee);
        assertEquals(List.of(), values(send("get_all_employee", "departmentid", east), "username"));

        // Re-added so the department removal below can be shown to take the child department and
        // its employee with it.
        object("add_employee", employee);
        assertEquals("success", object("remove_depart", "id", sales).getString("status"));
        assertFalse(values(send("get_all_depart"), "name").contains("East"));
        // After Sales is removed, East is gone and the Clerk post has no employees left.
        assertEquals(List.of(), values(send("get_all_employee", "postid", clerk), "username"));
        object("remove_post", "id", clerk);
        assertFalse(values(send("get_all_post"), "name").contains("Clerk"));
    }

    @Test
    void companyAndCustomRolesAndTheirUsersAreAddedAndRemoved() throws Exception {
        String depart = id("add_depart", "name", "Finance");
        String post = id("add_post", "name", "Auditor");
        String company = id("add_company_role", "departmentid", depart, "postid", post);
        // A company role is named from its department and post joined by a slash.
        assertEquals(List.of("Finance/Auditor"), values(send("get_all_company_role", "departmentid", depart), "name"));
        object("remove_company_role", "id", company);
        assertEquals(List.of(), values(send("get_all_company_role", "departmentid", depart), "name"));

        String carol = addUser("carol", "c1");
        String custom = id("add_custom_role_es", "name", "Editors");
        object("update_custom_role_user", "id", custom, "userids", carol);
        assertEquals(List.of("carol"), values(send("get_custom_role_user", "id", custom), "username"));
        object("remove_custom_role_user", "id", custom, "userids", carol);
        assertEquals(List.of(), values(send("get_custom_role_user", "id", custom), "username"));
        object("remove_custom_role", "id", custom);
        assertFalse(values(send("get_all_custom_role"), "name").contains("Editors"));

        // The first custom role in get_user_auth cannot be removed.
        String system = String.valueOf(object("get_user_auth").getJSONArray("custom").getJSONObject(0).getLong("id"));
        assertEquals("fail", object("remove_custom_role", "id", system).getString("status"));
    }

    @Test
    void rolePrivilegesDecideTheUsersReportsAndModulesAndAreExported() throws Exception {
        write("granted.cpt", "company.cpt", "secret.cpt");
        String viewerID = addUser("viewer", "v1");
        TestServer.Client viewer = new TestServer.Client();
        viewer.signIn("viewer", "v1");
        // Before any role, the viewer sees no reports, has monitor off and is refused getClasses
        // with 500.
        assertEquals(List.of(), reportsOf(viewer));
        assertFalse(new JSONObject(viewer.post("op=fs_set&cmd=get_monitor_info").body()).getBoolean("monitor"));
        assertEquals(500, viewer.post("op=fs_entry&cmd=getClasses").statusCode());

        String role = id("add_custom_role_es", "name", "Viewers");
        object("update_custom_role_user", "id", role, "userids", viewerID);
        // Template privileges are sent as a JSON array of paths.
        assertEquals("success", object("template_privilege_save", "id", role, "values", "[\"granted.cpt\"]").getString("status"));
        // Type 1 stores the comma list "9,2". Together with the template privilege, it makes
        // getClasses answer 200 and monitor read true for the viewer.
        object("save", "id", role, "type", "1", "values", "9,2");
        assertEquals("[\"granted.cpt\"]", send("get_template_privilege", "id", role));
        // Sorted before comparing, since the reply order of the privileges is not fixed.
        assertEquals(List.of("2", "9", "granted.cpt"), values(send("get_custom_role_auth", "id", role), "value").stream().sorted().toList());
        assertEquals(200, viewer.post("op=fs_entry&cmd=getClasses").statusCode());
        assertEquals(List.of("granted.cpt"), reportsOf(viewer));
        assertTrue(new JSONObject(viewer.post("op=fs_set&cmd=get_monitor_info").body()).getBoolean("monitor"));

        String depart = id("add_depart", "name", "Ops");
        String post = id("add_post", "name", "Operator");
        String company = id("add_company_role", "departmentid", depart, "postid", post);
        object("add_employee", "departmentid", depart, "postid", post, "userids", viewerID);
        // roletype 1 aims the save at the company role. Type 2 grants the template, so the viewer
        // now gets the union of both roles' templates.
        object("save", "roletype", "1", "id", company, "type", "2", "values", "company.cpt");
        assertEquals(List.of("company.cpt", "granted.cpt"), reportsOf(viewer));
        String csv = send("export_role_privileges");
        // Each CSV row holds the role type, the quoted role name, the privilege type and the
        // quoted value. The custom role is 2 and the company role is 1.
        assertTrue(csv.contains("2,\"Viewers\",2,\"granted.cpt\"") && csv.contains("1,\"Ops/Operator\",2,\"company.cpt\""), csv);
    }

    @Test
    void templatesInFoldersAreListedFoundAndGrantedOneByOne() throws Exception {
        write("sales/q1.cpt", "sales/q2.cpt");
        String role = id("add_custom_role_es", "name", "Sellers");
        object("update_custom_role_user", "id", role, "userids", addUser("seller", "s1"));
        object("template_privilege_save", "id", role, "values", "[\"sales/q1.cpt\"]");
        TestServer.Client seller = new TestServer.Client();
        seller.signIn("seller", "s1");

        List<String> both = List.of("sales/q1.cpt", "sales/q2.cpt");
        // get_all_report and the manager's get_user_reports both show both templates under
        // "sales"; the keyword q1 narrows the list to one.
        assertEquals(both, inFolder(send("get_all_report"), "sales"));
        assertEquals(both, inFolder(manager.post("op=fs_entry&cmd=get_user_reports").body(), "sales"));
        assertEquals(List.of("sales/q1.cpt"), inFolder(manager.post("op=fs_entry&cmd=get_user_reports", "searchKeyword", "q1").body(), "sales"));
        // The seller sees only the sales folder at the top, with the one granted template inside.
        assertEquals(List.of("sales"), reportsOf(seller));
        assertEquals(List.of("sales/q1.cpt"), inFolder(seller.post("op=fs_entry&cmd=get_user_reports").body(), "sales"));
    }

    @Test
    void connectionInfoIsReadAndUpdatedOnlyToADatabaseThatOpens() throws Exception {
        assertTrue(object("get_connection_info").getString("url").startsWith("jdbc:hsqldb:file:"));
        // An update to a URL that cannot be opened is refused with fail. An in-memory hsqldb URL
        // succeeds and is read back.
        assertEquals("fail", object("update_connection_info", "driver", "org.hsqldb.jdbc.JDBCDriver",
                "url", "jdbc:nothing:here", "user", "SA").getString("status"));
        assertEquals("success", object("update_connection_info", "driver", "org.hsqldb.jdbc.JDBCDriver",
                "url", "jdbc:hsqldb:mem:other", "user", "SA", "password", "").getString("status"));
        assertEquals("jdbc:hsqldb:mem:other", object("get_connection_info").getString("url"));
    }

    @Test
    void requestWithoutSignInIsSentToTheSignInPage() throws Exception {
        // Without a sign-in, op=fs_set answers with a redirect to the sign-in page.
        HttpResponse<String> response = new TestServer.Client().get("op=fs_set&cmd=get_all_user");
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").orElse("").contains("cmd=fs_signin"));
    }
}

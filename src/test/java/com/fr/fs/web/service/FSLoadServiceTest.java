/*
 * Exercises op=fs_load sign-in, sign-out and login settings on a started TestServer, using fresh
 * clients and manager clients made by Client.manager(). The signedIn helper probes a command that
 * needs a sign-in and reads the status code, and json reads one key from a settings reply. Some
 * tests change server-wide state, such as the manager password, single-login mode or the
 * authentication type, and set it back near their end, because one server serves the whole run.
 * Plug-ins are registered for a single request and unregistered in finally. The LDAP test runs an
 * in-memory UnboundID directory on a loopback port.
 */
package com.fr.fs.web.service;

import com.fr.fs.fun.AccessProvider;
import com.fr.json.JSONObject;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.fun.BuiltInParametersProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.TestServer;
import com.fr.web.TestServer.Client;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpSession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sign-in and the login settings through op=fs_load, as the start registers it.
 */
class FSLoadServiceTest {

    /**
     * Only starts the server; there is no shared client, so each test chooses its own sign-in
     * state.
     */
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Whether the client's session reaches a service that needs a platform or report sign-in.
     */
    private static boolean signedIn(Client client) throws Exception {
        // The session id "none" matches no open session, so only the sign-in check decides the
        // status: a signed-in session gets 200, and a signed-out one gets a redirect instead.
        return client.get("op=fs_entry&cmd=issessionalive&sessionid=none").statusCode() == 200;
    }

    private static String json(Client client, String cmd, String key) throws Exception {
        // Sends a GET and reads one key. optString with a null default gives null for a missing
        // key instead of throwing.
        return new JSONObject(client.get("op=fs_load&cmd=" + cmd).body()).optString(key, null);
    }

    @Test
    void managerPasswordIsSetOnceThenOnlyByTheManager() throws Exception {
        Client anonymous = new Client();
        // An anonymous post to set the manager password is refused with 500. The name and password
        // it tried cannot sign in afterwards.
        assertEquals(500, anonymous.post("op=fs_load&cmd=setSystemManagerPW",
                "fine_username", "intruder", "fine_password", "x").statusCode());
        assertTrue(anonymous.signIn("intruder", "x").body().contains("fail"));

        Client manager = Client.manager();
        // The signed-in manager can change the password. After that the old password fails and the
        // new one signs in.
        assertTrue(manager.post("op=fs_load&cmd=setSystemManagerPW", "fine_password", "changed").body().contains("success"));
        assertTrue(new Client().signIn(TestServer.MANAGER, TestServer.MANAGER_PASSWORD).body().contains("fail"));
        Client again = new Client();
        assertFalse(again.signIn(TestServer.MANAGER, "changed").body().contains("fail"));
        // Puts the original password back through the session signed in with the new one, so later
        // tests that sign in as manager still work. This step has to stay last.
        again.post("op=fs_load&cmd=setSystemManagerPW", "fine_password", TestServer.MANAGER_PASSWORD);
    }

    @Test
    void loginAndLogout() throws Exception {
        Client client = new Client();
        // A wrong password gets exactly {"fail":true}, and an unknown user also gets a fail reply.
        assertEquals(new JSONObject("{\"fail\":true}").toString(), client.signIn(TestServer.MANAGER, "wrong").body());
        assertTrue(client.signIn("nobody", "x").body().contains("fail"));
        assertFalse(signedIn(client));

        JSONObject ok = new JSONObject(client.signIn(TestServer.MANAGER, TestServer.MANAGER_PASSWORD).body());
        // On success the url points at the platform home, ?op=fs. The second argument prints the
        // reply if the check fails.
        assertTrue(ok.getString("url").endsWith("?op=fs"), ok.toString());
        assertTrue(signedIn(client));

        // The logout reply carries the sign-in page address and ends the session.
        assertTrue(client.get("op=fs_load&cmd=logout").body().contains("op=fs_load&cmd=fs_signin"));
        assertFalse(signedIn(client));
    }

    @Test
    void signInFormLandsOnTheHomePage() throws Exception {
        // Puts a template in reportlets so the home page has one to list.
        Files.createDirectories(TestServer.work().resolve("reportlets"));
        Files.writeString(TestServer.work().resolve("reportlets/home.cpt"), "<WorkBook/>");
        Client client = new Client();
        HttpResponse<String> anonymous = client.get("op=fs");
        assertEquals(302, anonymous.statusCode());
        assertTrue(anonymous.headers().firstValue("Location").orElse("").contains("cmd=fs_signin"));

        // With __redirect__=true, login answers with a Location header to the home page instead of
        // a JSON reply.
        HttpResponse<String> form = client.post("op=fs_load&cmd=login&__redirect__=true",
                "fine_username", TestServer.MANAGER, "fine_password", TestServer.MANAGER_PASSWORD);
        assertTrue(form.headers().firstValue("Location").orElse("").endsWith("?op=fs"));
        // The home page shows the user name, the template and a logout link.
        String home = client.get("op=fs").body();
        assertTrue(home.contains(TestServer.MANAGER) && home.contains("home.cpt") && home.contains("cmd=logout"), home);
    }

    @Test
    void logoutEndsThePlatformAndReportSignIn() throws Exception {
        // Each of the three sign-in commands must give a sign-in that op=fs_set accepts (200) and
        // that logout ends (302). After logout, last_logined_info is an empty object. The command
        // name goes in each message to show which one failed.
        for (String signIn : new String[]{"login", "sso", "ah_login"}) {
            Client client = new Client();
            client.post("op=fs_load&cmd=" + signIn, "fine_username", TestServer.MANAGER, "fine_password", TestServer.MANAGER_PASSWORD);
            assertEquals(200, client.get("op=fs_set&cmd=get_all_user").statusCode(), signIn);
            client.get("op=fs_load&cmd=logout");
            assertEquals(302, client.get("op=fs_set&cmd=get_all_user").statusCode(), signIn);
            assertEquals("{}", client.get("op=fs_load&cmd=last_logined_info").body(), signIn);
        }
    }

    @Test
    void templateLoginAndLogout() throws Exception {
        Client client = new Client();
        // With a wrong password and __redirect__=false, ah_login answers with JSON whose resError
        // is showError, and the client stays signed out.
        HttpResponse<String> wrong = client.post("op=fs_load&cmd=ah_login", "fine_username", TestServer.MANAGER,
                "fine_password", "wrong", "__redirect__", "false");
        assertEquals("showError", new JSONObject(wrong.body()).getString("resError"));
        assertFalse(signedIn(client));

        // the parameter providers of plug-ins get the password of the new sign-in
        List<String> passwords = new CopyOnWriteArrayList<String>();
        // The provider is registered under ExtraCore as a BuiltInParametersProvider. The list is
        // copy-on-write because the server's request handling appends to it while the test thread
        // reads it.
        PluginContext plugin = new PluginContext("params", "Params");
        plugin.getRuntime().add(PluginModule.ExtraCore, "BuiltInParametersProvider", new BuiltInParametersProvider() {
            public void addBuiltInParameters(HttpSession session, String password) {
                passwords.add(password);
            }

            public void removeBuiltInParameters(HttpSession session) {
            }
        });
        PluginManager.register(plugin);
        // Cleared right after registering, so that only the sign-in below is counted.
        passwords.clear();
        HttpResponse<String> ok;
        try {
            ok = client.post("op=fs_load&cmd=ah_login", "fine_username", TestServer.MANAGER,
                    "fine_password", TestServer.MANAGER_PASSWORD, "__redirect__", "false", "fr_from", "http://127.0.0.1/x?op=fs");
        } finally {
            PluginManager.unregister(plugin);
        }
        assertEquals("success", new JSONObject(ok.body()).getString("status"));
        // The fr_from address comes back as url in the JSON reply.
        assertEquals("http://127.0.0.1/x?op=fs", new JSONObject(ok.body()).getString("url"));
        // The provider was called exactly once, with the password that was sent.
        assertEquals(List.of(TestServer.MANAGER_PASSWORD), passwords);
        assertTrue(signedIn(client));

        // a sign-in is not sent on to another site
        HttpResponse<String> away = new Client().post("op=fs_load&cmd=ah_login", "fine_username", TestServer.MANAGER,
                "fine_password", TestServer.MANAGER_PASSWORD, "fr_from", "http://elsewhere.example/x");
        // Both the 200 status and the missing Location header are checked, so the reply carries no
        // redirect to the other address.
        assertEquals(200, away.statusCode());
        assertFalse(away.headers().firstValue("Location").isPresent());

        // ah_logout ends the sign-in made by ah_login.
        client.get("op=fs_load&cmd=ah_logout");
        assertFalse(signedIn(client));
    }

    @Test
    void singleSignOnAndOut() throws Exception {
        Client client = new Client();
        // sso takes the credentials in the query string and wraps its reply in the callback name,
        // as cb(...). A wrong password gives a fail reply and no sign-in.
        assertTrue(client.get("op=fs_load&cmd=sso&callback=cb&fine_username=admin&fine_password=wrong").body().contains("fail"));
        assertFalse(signedIn(client));

        String ok = client.get("op=fs_load&cmd=sso&callback=cb&fine_username=admin&fine_password=admin1").body().trim();
        assertTrue(ok.startsWith("cb(") && ok.contains("\"status\":\"success\""), ok);
        assertTrue(signedIn(client));

        // ssout answers exactly cb({"status":"success"}) and signs the session out.
        assertEquals("cb({\"status\":\"success\"})", client.get("op=fs_load&cmd=ssout&callback=cb").body().trim());
        assertFalse(signedIn(client));
    }

    /**
     * Posts to op=fr_server and sends all four single-login settings every time, with last-login
     * info shown and forgotten-password support off.
     */
    private static void singleLogin(Client manager, boolean on, String mode) throws Exception {
        manager.post("op=fr_server&cmd=sc_single_login", "isSingleLogin", String.valueOf(on),
                "singleLoginMode", mode, "isShowLastLoginedInfo", "true", "isSupportForgetPwd", "false");
    }

    @Test
    void singleSignInRefusesOrSignsOutTheFormerSession() throws Exception {
        Client manager = Client.manager();
        // In FORMER_FIRST mode the session already signed in keeps priority. A later sign-in of
        // the same user is refused with errMsg.
        singleLogin(manager, true, "FORMER_FIRST");
        // Signs in after the mode is on, so it is the former session of the pair.
        Client former = Client.manager();
        Client later = new Client();
        assertTrue(new JSONObject(later.signIn(TestServer.MANAGER, TestServer.MANAGER_PASSWORD).body()).has("errMsg"));
        assertFalse(signedIn(later));

        // In LATER_FIRST mode the new sign-in wins, and the former session of the same user is
        // signed out.
        singleLogin(manager, true, "LATER_FIRST");
        later.signIn(TestServer.MANAGER, TestServer.MANAGER_PASSWORD);
        assertTrue(signedIn(later));
        assertFalse(signedIn(former));

        // The last-login record of the later session holds the loopback address and a time above
        // zero.
        JSONObject last = new JSONObject(later.get("op=fs_load&cmd=last_logined_info").body());
        assertEquals("127.0.0.1", last.getString("ip"));
        assertTrue(last.getLong("time") > 0);
        // Turned off through later: the manager client from the start is the same user, so later's
        // sign-in under LATER_FIRST signed it out along with former.
        singleLogin(later, false, "LATER_FIRST");
    }

    @Test
    void loginSettingsAreSetByTheManagerOnly() throws Exception {
        Client anonymous = new Client();
        // All three setters refuse an anonymous caller with 500.
        assertEquals(500, anonymous.post("op=fs_load&cmd=setLoginTitle", "loginTitle", "T").statusCode());
        assertEquals(500, anonymous.post("op=fs_load&cmd=setLoginUrl", "loginUrl", "u").statusCode());
        assertEquals(500, anonymous.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType", "ldap").statusCode());

        Client manager = Client.manager();
        manager.post("op=fs_load&cmd=setLoginTitle", "loginTitle", "Reports");
        // The getters need no sign-in, so the anonymous client reads back what the manager set.
        assertEquals("Reports", json(anonymous, "getLoginTitle", "loginTitle"));
        manager.post("op=fs_load&cmd=setLoginUrl", "loginUrl", "http://127.0.0.1/home");
        assertEquals("http://127.0.0.1/home", json(anonymous, "getLoginUrl", "loginUrl"));
        // Sending the string "null" clears the URL, so the getter's key then reads as null.
        manager.post("op=fs_load&cmd=setLoginUrl", "loginUrl", "null");
        assertEquals(null, json(anonymous, "getLoginUrl", "loginUrl"));

        // Expects "default", which other tests ensure by setting the type back before they finish.
        assertEquals("default", json(anonymous, "getLoginAuthenticateType", "loginAuthenticateType"));
        manager.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType", "ldap");
        assertEquals("ldap", json(anonymous, "getLoginAuthenticateType", "loginAuthenticateType"));
        // the system manager still signs in by the stored password
        assertTrue(signedIn(Client.manager()));
        // Sets the type back so later sign-ins are checked against local passwords again.
        manager.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType", "default");
    }

    @Test
    void ldapSettingsBaseDNsAndSignIn() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the system pick a free loopback port, which getListenPort reads back for the
        // URL.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // The base entry comes first so that the user entry below it has a parent.
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: uid=ann,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ann", "cn: Ann", "sn: Ann",
                "userPassword: secret");
        directory.startListening();
        String url = "ldap://127.0.0.1:" + directory.getListenPort();
        try {
            Client manager = Client.manager();
            // A local user with the same name but a different password shows which password ldap
            // mode checks.
            manager.post("op=fs_set&cmd=add_user", "username", "ann", "password", "local");
            manager.post("op=fs_load&cmd=setLdapAttrs", "url", url, "baseDN", "dc=example,dc=com");
            assertEquals(url, new JSONObject(manager.get("op=fs_load&cmd=getLdapAttrs").body())
                    .getJSONObject("attrs").getString("url"));
            // fetchLdapBaseDNs finds exactly the one base the directory was configured with.
            assertEquals("[\"dc=example,dc=com\"]", new JSONObject(manager.get("op=fs_load&cmd=fetchLdapBaseDNs").body())
                    .getJSONArray("baseDNs").toString());

            manager.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType", "ldap");
            // In ldap mode the local password fails and the directory password signs in.
            assertTrue(new Client().signIn("ann", "local").body().contains("fail"));
            Client ann = new Client();
            assertFalse(ann.signIn("ann", "secret").body().contains("fail"));
            assertTrue(signedIn(ann));
            // Set back inside the try, before the directory shuts down in finally.
            manager.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType", "default");
        } finally {
            // true closes open client connections along with the listener.
            directory.shutDown(true);
        }
    }

    @Test
    void loginPluginsWithoutPluginsAreEmpty() throws Exception {
        // setting answers without a sign-in, and with no plug-ins its loginUI list is empty.
        JSONObject jo = new JSONObject(new Client().get("op=fs_load&cmd=setting").body());
        assertEquals("success", jo.getString("status"));
        assertEquals(0, jo.getJSONArray("loginUI").length());

        // an access provider for a plug-in that is not there is left out
        PluginContext plugin = new PluginContext("access", "Access");
        // This provider names a plug-in that is not installed and returns null for every action.
        plugin.getRuntime().add(PluginModule.ExtraCore, "AccessProvider", new AccessProvider() {
            public String matchPluginID() {
                return "missing";
            }

            public ActionNoSessionCMD flushHtmlAction() {
                return null;
            }

            public ActionNoSessionCMD loginAction() {
                return null;
            }

            public ActionNoSessionCMD logoutAction() {
                return null;
            }

            public String coverImagePath() {
                return "cover.png";
            }
        });
        PluginManager.register(plugin);
        try {
            // The reply stays 200 with an empty loginUI, so the provider is skipped and its null
            // actions are never used.
            HttpResponse<String> response = new Client().get("op=fs_load&cmd=setting");
            assertEquals(200, response.statusCode(), response.body());
            assertEquals(0, new JSONObject(response.body()).getJSONArray("loginUI").length());
        } finally {
            PluginManager.unregister(plugin);
        }
    }
}

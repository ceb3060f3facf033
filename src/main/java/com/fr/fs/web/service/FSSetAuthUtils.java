package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.LongConsumer;

/**
 * What the fs_set actions share: reading ids and values of the request, the JSON of users, roles
 * and privileges, the answers, and the settings of the privilege pages.
 */
final class FSSetAuthUtils {
    /**
     * The work folder settings (resources/fsset.properties) of the privilege pages.
     */
    static final String SETTINGS = "fsset";
    /**
     * The session attribute of the user whose privileges the system manager looks through.
     */
    static final String FORGED_USER = "fr_fs_forged_user";

    private FSSetAuthUtils() {
    }

    /**
     * The parameter as an id; -1 where it is missing.
     */
    static long getID(HttpServletRequest req, String name) {
        String value = WebUtils.getHTTPRequestParameter(req, name);
        return StringUtils.isBlank(value) ? -1 : Long.parseLong(value.trim());
    }

    static List<Long> getIDs(HttpServletRequest req, String name) {
        List<Long> ids = new ArrayList<Long>();
        for (String value : getValues(req, name)) {
            ids.add(Long.parseLong(value.trim()));
        }
        return ids;
    }

    /**
     * The parameter as a JSON array or a list split by commas; empty where it is missing.
     */
    static List<String> getValues(HttpServletRequest req, String name) {
        String text = WebUtils.getHTTPRequestParameter(req, name);
        List<String> values = new ArrayList<String>();
        if (StringUtils.isBlank(text)) {
            return values;
        }
        if (text.trim().startsWith("[")) {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } else {
            for (String value : text.split(",")) {
                values.add(value.trim());
            }
        }
        return values;
    }

    static void success(HttpServletResponse res, JSONObject jo) throws IOException {
        WebUtils.printAsJSON(res, jo.put("status", "success"));
    }

    static void success(HttpServletResponse res) throws IOException {
        success(res, JSONObject.create());
    }

    static void fail(HttpServletResponse res, String message) throws IOException {
        WebUtils.printAsJSON(res, JSONObject.create().put("status", "fail").put("message", message));
    }

    /**
     * Whether the keyword is empty or any of the texts holds it, in any case.
     */
    static boolean matches(String keyword, String... texts) {
        if (StringUtils.isEmpty(keyword)) {
            return true;
        }
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    static JSONObject user(User user) {
        return JSONObject.create().put("id", user.getId()).put("username", user.getUsername()).put("realname", user.getRealname())
                .put("email", user.getEmail()).put("mobile", user.getMobile());
    }

    static JSONArray users(Collection<Long> ids) {
        JSONArray array = new JSONArray();
        for (long id : ids) {
            User user = UserControl.getInstance().getUser(id);
            if (user != null) {
                array.put(user(user));
            }
        }
        return array;
    }

    /**
     * The users whose name, real name or mail holds the keyword.
     */
    static JSONArray filterUsers(String keyword, long except) {
        JSONArray array = new JSONArray();
        for (User user : UserControl.getInstance().createSession().list(User.class)) {
            if (user.getId() != except && matches(keyword, user.getUsername(), user.getRealname(), user.getEmail())) {
                array.put(user(user));
            }
        }
        return array;
    }

    static JSONArray departments(String keyword) {
        JSONArray array = new JSONArray();
        for (Department department : UserControl.getInstance().createSession().list(Department.class)) {
            if (matches(keyword, department.getName())) {
                array.put(department.createJSONConfig());
            }
        }
        return array;
    }

    static JSONArray posts(String keyword) {
        JSONArray array = new JSONArray();
        for (Post post : UserControl.getInstance().createSession().list(Post.class)) {
            if (matches(keyword, post.getName())) {
                array.put(post.createJSONConfig());
            }
        }
        return array;
    }

    static JSONObject companyRole(CompanyRole role) {
        return JSONObject.create().put("id", role.getId()).put("roletype", CustomRolePrivilege.COMPANY)
                .put("departmentid", role.getDepartmentid()).put("postid", role.getPostid())
                .put("name", CompanyRoleControl.getInstance().getCompanyRoleName(role));
    }

    static JSONObject customRole(CustomRole role) {
        return JSONObject.create().put("id", role.getId()).put("roletype", CustomRolePrivilege.CUSTOM)
                .put("name", role.getRolename()).put("description", role.getDescription());
    }

    /**
     * The company roles, each with its users where asked.
     */
    static JSONArray companyRoles(List<CompanyRole> roles, boolean withUsers) {
        JSONArray array = new JSONArray();
        for (CompanyRole role : roles) {
            JSONObject jo = companyRole(role);
            array.put(withUsers ? jo.put("users", users(CompanyRoleControl.getInstance().getUserIDs(role.getId()))) : jo);
        }
        return array;
    }

    /**
     * Each user of the company roles, with the role, its department and its post.
     */
    static JSONArray employees(List<CompanyRole> roles) {
        JSONArray array = new JSONArray();
        for (CompanyRole role : roles) {
            JSONArray users = users(CompanyRoleControl.getInstance().getUserIDs(role.getId()));
            for (int i = 0; i < users.length(); i++) {
                array.put(users.getJSONObject(i).put("roleid", role.getId()).put("departmentid", role.getDepartmentid())
                        .put("postid", role.getPostid()));
            }
        }
        return array;
    }

    /**
     * The company role of the post "postid" in the department "departmentid", added where there
     * is none; -1, answered as a failure, where either does not exist.
     */
    static long addCompanyRole(HttpServletRequest req, HttpServletResponse res) throws IOException {
        long id = CompanyRoleControl.getInstance().getCompanyRoleID(getID(req, "departmentid"), getID(req, "postid"), true);
        if (id < 0) {
            fail(res, "No such department or post");
        }
        return id;
    }

    static boolean hasRole(int roletype, long roleID) {
        Class<?> roleClass = roletype == CustomRolePrivilege.COMPANY ? CompanyRole.class : CustomRole.class;
        return UserControl.getInstance().createSession().load(roleClass, roleID) != null;
    }

    /**
     * The custom roles, the super custom role left out where asked.
     */
    static JSONArray customRoles(boolean withSuper) {
        JSONArray array = new JSONArray();
        for (CustomRole role : UserControl.getInstance().createSession().list(CustomRole.class)) {
            if (withSuper || !CustomRoleControl.SUPER_CUSTOM_ROLE_NAME.equals(role.getRolename())) {
                array.put(customRole(role));
            }
        }
        return array;
    }

    static List<CompanyRole> allCompanyRoles() {
        return UserControl.getInstance().createSession().list(CompanyRole.class);
    }

    /**
     * The privileges of the role as [{"type": ..., "value": ...}].
     */
    static JSONArray privileges(int roletype, long roleID) {
        JSONArray array = new JSONArray();
        for (CustomRolePrivilege privilege : CustomRoleControl.getInstance().getPrivileges(roletype, roleID)) {
            array.put(JSONObject.create().put("type", privilege.getType()).put("value", privilege.getValue()));
        }
        return array;
    }

    /**
     * The roles of the role type, each with its privileges.
     */
    static JSONArray rolesWithPrivileges(int roletype) {
        JSONArray roles = roletype == CustomRolePrivilege.COMPANY ? companyRoles(allCompanyRoles(), false) : customRoles(true);
        for (int i = 0; i < roles.length(); i++) {
            JSONObject role = roles.getJSONObject(i);
            role.put("privileges", privileges(roletype, role.getLong("id")));
        }
        return roles;
    }

    /**
     * The user with the custom and company roles and, where asked, the privileges they grant.
     */
    static JSONObject userAuth(long userID, boolean withPrivileges) {
        User user = UserControl.getInstance().getUser(userID);
        if (user == null) {
            return null;
        }
        JSONArray custom = new JSONArray();
        for (long roleID : UserControl.getInstance().getCustomRoleIDs(userID)) {
            CustomRole role = UserControl.getInstance().createSession().load(CustomRole.class, roleID);
            if (role != null) {
                custom.put(customRole(role));
            }
        }
        List<CompanyRole> company = new ArrayList<CompanyRole>();
        for (long roleID : CompanyRoleControl.getInstance().getCompanyRoleIDs(userID)) {
            CompanyRole role = UserControl.getInstance().createSession().load(CompanyRole.class, roleID);
            if (role != null) {
                company.add(role);
            }
        }
        JSONObject jo = user(user).put("systemManager", UserControl.getInstance().isSystemManager(userID))
                .put("custom", custom).put("company", companyRoles(company, false));
        if (withPrivileges) {
            JSONArray privileges = new JSONArray();
            for (int type : new int[]{CustomRolePrivilege.MODULE, CustomRolePrivilege.TEMPLATE, CustomRolePrivilege.ENTRY}) {
                for (String value : UserControl.getInstance().getPrivileges(userID, type)) {
                    privileges.put(JSONObject.create().put("type", type).put("value", value));
                }
            }
            jo.put("privileges", privileges);
        }
        return jo;
    }

    /**
     * Gives the role "id" of "roletype" (custom where it is missing), of the privilege type,
     * exactly the privileges on "values".
     */
    static void savePrivileges(HttpServletRequest req, HttpServletResponse res, int type) throws IOException {
        int roletype = WebUtils.getHTTPRequestIntParameter(req, "roletype", CustomRolePrivilege.CUSTOM);
        long id = getID(req, "id");
        if (!hasRole(roletype, id)) {
            fail(res, "No such role");
            return;
        }
        CustomRoleControl.getInstance().setPrivileges(roletype, id, type, getValues(req, "values"));
        success(res);
    }

    /**
     * Does the work on each id of the parameter, then answers success.
     */
    static void forEachID(HttpServletRequest req, HttpServletResponse res, String name, LongConsumer work) throws IOException {
        for (long id : getIDs(req, name)) {
            work.accept(id);
        }
        success(res);
    }

    /**
     * Adds the users of "userids" to the login users, or takes them out.
     */
    static void updateLoginUsers(HttpServletRequest req, HttpServletResponse res, boolean add) throws IOException {
        Set<String> ids = getSettingValues("loginUsers");
        for (long id : getIDs(req, "userids")) {
            if (add) {
                ids.add(String.valueOf(id));
            } else {
                ids.remove(String.valueOf(id));
            }
        }
        setSettingValues("loginUsers", ids);
        success(res);
    }

    static Properties settings() {
        return WorkContext.getCurrent().readSettings(SETTINGS);
    }

    /**
     * The values of the setting, a list split by commas.
     */
    static Set<String> getSettingValues(String key) {
        Set<String> values = new LinkedHashSet<String>();
        for (String value : settings().getProperty(key, "").split(",")) {
            if (value.length() > 0) {
                values.add(value);
            }
        }
        return values;
    }

    static void setSettingValues(String key, Set<String> values) {
        Properties props = settings();
        props.setProperty(key, String.join(",", values));
        WorkContext.getCurrent().writeSettings(SETTINGS, props);
    }
}

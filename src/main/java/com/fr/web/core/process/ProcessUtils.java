package com.fr.web.core.process;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import javax.servlet.http.HttpServletRequest;

/**
 * The users and roles of the platform as the report process sees them. A user stands in an
 * operator by the user's id; the users of a role are read through P().
 */
public class ProcessUtils {

    private static final ProcessUtils INSTANCE = new ProcessUtils();

    private ProcessUtils() {
    }

    /**
     * The reader of the role members and of the user list.
     */
    public static ProcessUtils P() {
        return INSTANCE;
    }

    /**
     * The id written in the text; -1 for null or anything but a whole number.
     */
    public static long getIdFromStr(String str) {
        try {
            return str == null ? -1 : Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The id of the task a step names (ProcessTaskImpl.getTaskId()); -1 where it names none.
     */
    public static long getTreatedTaskId(long taskId) {
        return taskId < 0 ? -1 : taskId;
    }

    /**
     * The id of the user an operator entry names, by id or else by name; -1 where there is none.
     */
    public static long getUserIdFromStr(String userName) {
        long id = getIdFromStr(userName);
        if (id < 0 && userName != null) {
            return UserControl.getInstance().getUser(userName);
        }
        return getUserName(id) == null ? -1 : id;
    }

    /**
     * The name of the user; null where there is none.
     */
    public static String getUserName(long userId) {
        User user = UserControl.getInstance().getUser(userId);
        return user == null ? null : user.getUsername();
    }

    public static boolean invalidUser(long userId) {
        return getUserName(userId) == null;
    }

    /**
     * The user signed in to the platform; fails when nobody is.
     */
    public static long getCurrentUserId(HttpServletRequest req) throws Exception {
        return ServiceUtils.getCurrentUserID(req);
    }

    /**
     * The name of the user signed in, as one String object for each name, so that it can lock
     * the user's actions.
     */
    public static String getCurrentUserName(HttpServletRequest req) throws Exception {
        String name = getUserName(getCurrentUserId(req));
        if (name == null) {
            throw new Exception("The signed-in user no longer exists.");
        }
        return name.intern();
    }

    /**
     * The platform keeps no departments: no user has one.
     */
    public static String getUserDepartmentName(long userId) {
        return null;
    }

    /**
     * The platform keeps no company (department and post) roles: none has a name.
     */
    public static String getCompanyRoleName(long roleId) {
        return null;
    }

    public static String getCustomRoleName(long roleId) {
        CustomRole role = roleId < 0 ? null : UserControl.getInstance().createSession().load(CustomRole.class, roleId);
        return role == null ? null : role.getRolename();
    }

    /**
     * The platform keeps no company roles: none has users.
     */
    public long[] getUsersByCompanyRoleId(long roleId) {
        return new long[0];
    }

    public long[] getUsersByCustomRoleId(long roleId) {
        return CustomRoleControl.getInstance().getUserIDs(roleId).stream().mapToLong(Long::longValue).toArray();
    }

    /**
     * Every user as {"value": id, "text": real name or name}, with "email" when asked.
     */
    public JSONArray getAllUsers(boolean withEmail) {
        JSONArray result = new JSONArray();
        for (User user : UserControl.getInstance().createSession().list(User.class)) {
            JSONObject jo = new JSONObject();
            jo.put("value", String.valueOf(user.getId()));
            String realname = user.getRealname();
            jo.put("text", realname == null || realname.length() == 0 ? user.getUsername() : realname);
            if (withEmail) {
                jo.put("email", user.getEmail());
            }
            result.put(jo);
        }
        return result;
    }
}

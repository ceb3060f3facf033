package com.fr.fs.control;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.base.entity.CustomRoleUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The custom roles, and the privileges of custom and company roles. The super custom role,
 * created on first use, is the system manager's.
 */
public class CustomRoleControl {
    public static final String SUPER_CUSTOM_ROLE_NAME = "super-user-custom-role";
    private static final CustomRoleControl INSTANCE = new CustomRoleControl();

    public static CustomRoleControl getInstance() {
        return INSTANCE;
    }

    /**
     * The id of the role of the name; -1 where there is none.
     */
    public long getCustomRoleID(String rolename) {
        List<CustomRole> roles = UserControl.getInstance().createSession().listByFieldValue(CustomRole.class, "rolename", rolename, 1);
        return roles.isEmpty() ? -1 : roles.get(0).getId();
    }

    public long getSuperCustomRoleID() {
        return addCustomRole(SUPER_CUSTOM_ROLE_NAME, "System manager");
    }

    /**
     * The id of the role of the name, which is created where there is none.
     */
    public synchronized long addCustomRole(String rolename, String description) {
        long id = getCustomRoleID(rolename);
        if (id < 0) {
            id = UserControl.getInstance().createSession().save(new CustomRole(-1, rolename, description));
        }
        return id;
    }

    /**
     * Removes the role with its users and privileges.
     */
    public void removeCustomRole(long roleID) {
        UserControl.getInstance().delete(CustomRoleUser.TABLE_MAPPER, new String[]{"customroleid"}, roleID);
        removePrivileges(CustomRolePrivilege.CUSTOM, roleID);
        UserControl.getInstance().createSession().deleteByPrimaryKey(CustomRole.class, roleID);
    }

    public List<Long> getUserIDs(long roleID) {
        List<Long> ids = new ArrayList<Long>();
        for (CustomRoleUser relation : UserControl.getInstance().createSession().listByFieldValue(CustomRoleUser.class, "customroleid", roleID)) {
            ids.add(relation.getUserid());
        }
        return ids;
    }

    public void addUserToCustomRole(long roleID, long userID) {
        DataAccessObjectSession session = UserControl.getInstance().createSession();
        if (session.listByFieldsAndSort(CustomRoleUser.class, new String[]{"customroleid", "userid"},
                new Object[]{roleID, userID}, new int[]{0, 0}, null, true).isEmpty()) {
            session.save(new CustomRoleUser(roleID, userID));
        }
    }

    public void removeUserFromCustomRole(long roleID, long userID) {
        UserControl.getInstance().delete(CustomRoleUser.TABLE_MAPPER, new String[]{"customroleid", "userid"}, roleID, userID);
    }

    /**
     * The privileges of the role of the type (CustomRolePrivilege.CUSTOM or COMPANY).
     */
    public List<CustomRolePrivilege> getPrivileges(int roletype, long roleID) {
        return UserControl.getInstance().createSession().listByFieldsAndSort(CustomRolePrivilege.class, new String[]{"roletype", "customroleid"},
                new Object[]{roletype, roleID}, new int[2], null, true);
    }

    /**
     * The privileges of every role on the value of the privilege type.
     */
    public List<CustomRolePrivilege> getPrivileges(int type, String value) {
        return UserControl.getInstance().createSession().listByFieldsAndSort(CustomRolePrivilege.class, new String[]{"type", "value"},
                new Object[]{type, value}, new int[2], null, true);
    }

    /**
     * The values of the role's privileges of the privilege type (CustomRolePrivilege.MODULE, ...).
     */
    public List<String> getPrivilegeValues(int roletype, long roleID, int type) {
        List<String> values = new ArrayList<String>();
        for (CustomRolePrivilege privilege : getPrivileges(roletype, roleID)) {
            if (privilege.getType() == type) {
                values.add(privilege.getValue());
            }
        }
        return values;
    }

    /**
     * Gives the role the privileges of the type on the values that it does not hold yet.
     */
    public synchronized void addPrivileges(int roletype, long roleID, int type, Collection<String> values) {
        List<String> held = getPrivilegeValues(roletype, roleID, type);
        for (String value : values) {
            if (!held.contains(value)) {
                UserControl.getInstance().createSession().save(new CustomRolePrivilege(roletype, roleID, type, value));
                held.add(value);
            }
        }
    }

    /**
     * Takes every privilege from the role.
     */
    public void removePrivileges(int roletype, long roleID) {
        UserControl.getInstance().delete(CustomRolePrivilege.TABLE_MAPPER, new String[]{"roletype", "customroleid"}, roletype, roleID);
    }

    /**
     * Gives the role, of the privilege type, exactly the privileges on the values.
     */
    public synchronized void setPrivileges(int roletype, long roleID, int type, Collection<String> values) {
        UserControl.getInstance().delete(CustomRolePrivilege.TABLE_MAPPER, new String[]{"roletype", "customroleid", "type"}, roletype, roleID, type);
        addPrivileges(roletype, roleID, type, values);
    }
}

package com.fr.fs.control;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.base.entity.CustomRoleUser;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Employee;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.web.core.db.PlatformXDB;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The platform's users, their custom and company roles and the privileges those grant, in the
 * platform database. The system manager is the user of the super custom role and holds every
 * privilege.
 */
public class UserControl {
    private static final UserControl INSTANCE = new UserControl();

    private final JDBCDataAccessObjectOperator operator = DatabaseManagerFactory.createJDBCDAOManager(new DatabaseAccessObjectProperties() {
        @Override
        public ObjectTableMapper[] getAllObjTableMappers() {
            return new ObjectTableMapper[]{User.TABLE_MAPPER, CustomRole.TABLE_MAPPER, CustomRoleUser.TABLE_MAPPER, CustomRolePrivilege.TABLE_MAPPER,
                    Department.TABLE_MAPPER, Post.TABLE_MAPPER, CompanyRole.TABLE_MAPPER, Employee.TABLE_MAPPER};
        }

        @Override
        public Connection createDatabaseConnection() {
            return PlatformXDB.getDB();
        }
    });
    private volatile boolean tablesChecked;

    public static UserControl getInstance() {
        return INSTANCE;
    }

    /**
     * A session over the user and role tables, which are created on first use.
     */
    public DataAccessObjectSession createSession() {
        if (!tablesChecked) {
            synchronized (this) {
                if (!tablesChecked) {
                    operator.checkTables();
                    tablesChecked = true;
                }
            }
        }
        return operator.startSession();
    }

    /**
     * The user of the id; null where there is none.
     */
    public User getUser(long id) {
        return id <= 0 ? null : createSession().load(User.class, id);
    }

    /**
     * The id of the user of the name; -1 where there is none.
     */
    public Long getUser(String username) {
        List<User> users = createSession().listByFieldValue(User.class, "username", username, 1);
        return users.isEmpty() ? -1L : users.get(0).getId();
    }

    /**
     * Inserts the user, or updates it where it has an id.
     */
    public long saveUser(User user) {
        createSession().saveOrUpdate(user);
        return user.getId();
    }

    /**
     * Removes the user with its places in custom and company roles.
     */
    public void removeUser(long id) {
        delete(CustomRoleUser.TABLE_MAPPER, new String[]{"userid"}, id);
        delete(Employee.TABLE_MAPPER, new String[]{"userid"}, id);
        createSession().deleteByPrimaryKey(User.class, id);
    }

    /**
     * Deletes the objects of the mapper whose fields equal the values.
     */
    void delete(ObjectTableMapper mapper, String[] fields, Object... values) {
        DataAccessObjectSession session = createSession();
        for (Object object : session.listByFieldsAndSort(mapper.getObjectClass(), fields, values, new int[fields.length], null, true)) {
            session.deleteByPrimaryKey(mapper.getObjectClass(), ((Number) mapper.getFieldValue(object, mapper.getPrimaryKeyMapper())).longValue());
        }
    }

    /**
     * The stored form of a password: a random salt and the SHA-256 of salt and password, in hex.
     */
    public static String encodePassword(String password) {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        String saltHex = hex(salt);
        return saltHex + "$" + sha256(saltHex + password);
    }

    public boolean checkPassword(User user, String password) {
        String stored = user.getPassword();
        int split = stored == null ? -1 : stored.indexOf('$');
        if (split < 0 || password == null) {
            return false;
        }
        return MessageDigest.isEqual(stored.substring(split + 1).getBytes(StandardCharsets.US_ASCII),
                sha256(stored.substring(0, split) + password).getBytes(StandardCharsets.US_ASCII));
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Records a sign-in of the user from the IP.
     *
     * @return the user as stored before, with the sign-in before this one
     */
    public User login(long id, String ip) {
        User user = getUser(id);
        User previous = new User(user.getUsername(), null);
        previous.setLastLoginTime(user.getLastLoginTime());
        previous.setLastLoginIP(user.getLastLoginIP());
        user.setLastLoginTime(System.currentTimeMillis());
        user.setLastLoginIP(ip);
        saveUser(user);
        return previous;
    }

    /**
     * The sign-out of the user: nothing is kept of it, the sign-in lives in the session.
     */
    public void logout(long id) {
    }

    /**
     * The id of the system manager; -1 before one is set.
     */
    public long getSystemManagerID() {
        List<CustomRoleUser> relations = createSession().listByFieldValue(CustomRoleUser.class, "customroleid",
                CustomRoleControl.getInstance().getSuperCustomRoleID(), 1);
        return relations.isEmpty() ? -1 : relations.get(0).getUserid();
    }

    public boolean isSystemManager(long userID) {
        return isUserInCustomRole(userID, CustomRoleControl.SUPER_CUSTOM_ROLE_NAME);
    }

    public boolean isUserInCustomRole(long userID, String roleName) {
        return getCustomRoleNames(userID).contains(roleName);
    }

    public List<String> getCustomRoleNames(long userID) {
        List<String> names = new ArrayList<String>();
        for (long roleID : getCustomRoleIDs(userID)) {
            CustomRole role = createSession().load(CustomRole.class, roleID);
            if (role != null) {
                names.add(role.getRolename());
            }
        }
        return names;
    }

    public List<Long> getCustomRoleIDs(long userID) {
        List<Long> ids = new ArrayList<Long>();
        for (CustomRoleUser relation : createSession().listByFieldValue(CustomRoleUser.class, "userid", userID)) {
            ids.add(relation.getCustomroleid());
        }
        return ids;
    }

    /**
     * Whether the user may use the platform module: the system manager always, others where a
     * role of theirs grants it.
     */
    public boolean hasModulePrivilege(long userID, long moduleID) {
        return isSystemManager(userID) || getPrivileges(userID, CustomRolePrivilege.MODULE).contains(String.valueOf(moduleID));
    }

    /**
     * The paths of the templates the user's roles grant.
     */
    public Set<String> getAllTemplatePrivileges(long userID) {
        return getPrivileges(userID, CustomRolePrivilege.TEMPLATE);
    }

    /**
     * The values of the privileges of the type (CustomRolePrivilege.MODULE, ...) that the user's
     * custom and company roles grant.
     */
    public Set<String> getPrivileges(long userID, int type) {
        Set<String> values = new HashSet<String>();
        for (long roleID : getCustomRoleIDs(userID)) {
            values.addAll(CustomRoleControl.getInstance().getPrivilegeValues(CustomRolePrivilege.CUSTOM, roleID, type));
        }
        for (long roleID : CompanyRoleControl.getInstance().getCompanyRoleIDs(userID)) {
            values.addAll(CustomRoleControl.getInstance().getPrivilegeValues(CustomRolePrivilege.COMPANY, roleID, type));
        }
        return values;
    }
}

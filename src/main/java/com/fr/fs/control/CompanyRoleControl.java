package com.fr.fs.control;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Employee;
import com.fr.fs.base.entity.Post;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The departments, posts and company roles (a post in a department) and their employees.
 */
public class CompanyRoleControl {
    private static final CompanyRoleControl INSTANCE = new CompanyRoleControl();

    public static CompanyRoleControl getInstance() {
        return INSTANCE;
    }

    private static DataAccessObjectSession session() {
        return UserControl.getInstance().createSession();
    }

    /**
     * The id of the company role of the post in the department; where there is none, a new role
     * when create is set and both exist, else -1.
     */
    public synchronized long getCompanyRoleID(long departmentID, long postID, boolean create) {
        List<CompanyRole> roles = session().listByFieldsAndSort(CompanyRole.class, new String[]{"departmentid", "postid"},
                new Object[]{departmentID, postID}, new int[2], null, true);
        if (!roles.isEmpty()) {
            return roles.get(0).getId();
        }
        if (!create || session().load(Department.class, departmentID) == null || session().load(Post.class, postID) == null) {
            return -1;
        }
        return session().save(new CompanyRole(departmentID, postID));
    }

    /**
     * The company roles of the departments, or of the post where departmentIDs is null.
     */
    public List<CompanyRole> getCompanyRoles(Set<Long> departmentIDs, long postID) {
        if (departmentIDs == null) {
            return session().listByFieldValue(CompanyRole.class, "postid", postID);
        }
        List<CompanyRole> roles = new ArrayList<CompanyRole>();
        for (long id : departmentIDs) {
            roles.addAll(session().listByFieldValue(CompanyRole.class, "departmentid", id));
        }
        return roles;
    }

    /**
     * The department's name and the post's, as "department/post".
     */
    public String getCompanyRoleName(CompanyRole role) {
        Department department = session().load(Department.class, role.getDepartmentid());
        Post post = session().load(Post.class, role.getPostid());
        return (department == null ? "" : department.getName()) + "/" + (post == null ? "" : post.getName());
    }

    /**
     * Removes the company role with its employees and privileges.
     */
    public void removeCompanyRole(long roleID) {
        UserControl.getInstance().delete(Employee.TABLE_MAPPER, new String[]{"companyroleid"}, roleID);
        CustomRoleControl.getInstance().removePrivileges(CustomRolePrivilege.COMPANY, roleID);
        session().deleteByPrimaryKey(CompanyRole.class, roleID);
    }

    /**
     * The department and every department below it.
     */
    public Set<Long> getDepartmentIDsWithin(long departmentID) {
        Set<Long> ids = new LinkedHashSet<Long>();
        ids.add(departmentID);
        for (Department child : session().listByFieldValue(Department.class, "parentid", departmentID)) {
            ids.addAll(getDepartmentIDsWithin(child.getId()));
        }
        return ids;
    }

    /**
     * Removes the department with the departments below it and their company roles.
     */
    public void removeDepartment(long departmentID) {
        Set<Long> ids = getDepartmentIDsWithin(departmentID);
        for (CompanyRole role : getCompanyRoles(ids, -1)) {
            removeCompanyRole(role.getId());
        }
        for (long id : ids) {
            session().deleteByPrimaryKey(Department.class, id);
        }
    }

    /**
     * Removes the post with its company roles.
     */
    public void removePost(long postID) {
        for (CompanyRole role : getCompanyRoles(null, postID)) {
            removeCompanyRole(role.getId());
        }
        session().deleteByPrimaryKey(Post.class, postID);
    }

    public void addEmployee(long userID, long roleID) {
        if (session().listByFieldsAndSort(Employee.class, new String[]{"userid", "companyroleid"},
                new Object[]{userID, roleID}, new int[2], null, true).isEmpty()) {
            session().save(new Employee(userID, roleID));
        }
    }

    public void removeEmployee(long userID, long roleID) {
        UserControl.getInstance().delete(Employee.TABLE_MAPPER, new String[]{"userid", "companyroleid"}, userID, roleID);
    }

    public List<Long> getUserIDs(long roleID) {
        List<Long> ids = new ArrayList<Long>();
        for (Employee employee : session().listByFieldValue(Employee.class, "companyroleid", roleID)) {
            ids.add(employee.getUserid());
        }
        return ids;
    }

    public List<Long> getCompanyRoleIDs(long userID) {
        List<Long> ids = new ArrayList<Long>();
        for (Employee employee : session().listByFieldValue(Employee.class, "userid", userID)) {
            ids.add(employee.getCompanyroleid());
        }
        return ids;
    }
}

/*
 * Loads the department of the id parameter and answers with its JSON plus two extras: its direct
 * child departments, found by their parentid field, and the company roles of that department. It
 * answers with a fail status when the department does not exist.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.Department;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Collections;

/**
 * The department of "id" with its "children" departments and its company "roles".
 */
public class FSSetAuthGetSpecialDepartAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_special_depart";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "id");
        // One DAO session serves both the load and the query for children.
        DataAccessObjectSession session = UserControl.getInstance().createSession();
        Department department = session.load(Department.class, id);
        if (department == null) {
            FSSetAuthUtils.fail(res, "No such department");
            return;
        }
        JSONArray children = new JSONArray();
        // Only direct children are listed; deeper departments need another call with a child's id.
        for (Department child : session.listByFieldValue(Department.class, "parentid", id)) {
            children.put(child.createJSONConfig());
        }
        // Roles are filtered by a one-element set holding this department and -1 as the second
        // argument, and they are listed without users.
        WebUtils.printAsJSON(res, department.createJSONConfig().put("children", children).put("roles",
                FSSetAuthUtils.companyRoles(CompanyRoleControl.getInstance().getCompanyRoles(Collections.singleton(id), -1), false)));
    }
}

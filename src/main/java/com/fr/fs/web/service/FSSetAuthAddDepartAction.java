/*
 * Handles the add_depart command by reading the department fields from the request and checking
 * them against stored data. The name must not be blank, a given parent must load, and an edited
 * department must not be placed under a department within itself. Only then is the department
 * saved and its id answered; any failed check answers a failure and saves nothing.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.Department;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds a department of "name" and "description" below the department "pId" (none for
 * a top department), or updates the department of "id". Answers the id.
 */
public class FSSetAuthAddDepartAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_depart";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "id");
        // Math.max turns any negative result, such as -1, into 0, which the check below treats as
        // having no parent.
        long parentID = Math.max(FSSetAuthUtils.getID(req, "pId"), 0);
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        DataAccessObjectSession session = UserControl.getInstance().createSession();
        // The last test applies only to edits: when editing department 5, a parent found among the
        // ids within 5 would put 5 below itself, so it is refused.
        if (StringUtils.isBlank(name) || (parentID > 0 && session.load(Department.class, parentID) == null)
                || (id > 0 && CompanyRoleControl.getInstance().getDepartmentIDsWithin(id).contains(parentID))) {
            FSSetAuthUtils.fail(res, "A department needs a name and a parent that exists outside it");
            return;
        }
        Department department = new Department(id, parentID, name, WebUtils.getHTTPRequestParameter(req, "description"));
        // The id is read after saveOrUpdate, so the answer carries whatever id the save leaves on
        // the entity.
        session.saveOrUpdate(department);
        FSSetAuthUtils.success(res, JSONObject.create().put("id", department.getId()));
    }
}

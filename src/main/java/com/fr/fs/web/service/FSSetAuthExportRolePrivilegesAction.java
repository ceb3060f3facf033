/*
 * Builds a CSV of every stored privilege in memory and sends it as a download. Each row names its
 * role by loading either a company role or a custom role, depending on the privilege's roletype,
 * and the text columns pass through quote.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the privileges of every role as a CSV file of role type (1 company, 2 custom), role name,
 * privilege type and value.
 */
public class FSSetAuthExportRolePrivilegesAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "export_role_privileges";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        DataAccessObjectSession session = UserControl.getInstance().createSession();
        // The header row fixes the column order that the append chain below must follow.
        StringBuilder csv = new StringBuilder("roletype,role,type,value\n");
        for (CustomRolePrivilege privilege : session.list(CustomRolePrivilege.class)) {
            String role;
            // Only COMPANY privileges are named through CompanyRoleControl; every other roletype
            // is loaded as a CustomRole.
            if (privilege.getRoletype() == CustomRolePrivilege.COMPANY) {
                CompanyRole companyRole = session.load(CompanyRole.class, privilege.getCustomroleid());
                // A privilege whose role does not load still gets a row, with an empty role name,
                // so the export does not stop.
                role = companyRole == null ? "" : CompanyRoleControl.getInstance().getCompanyRoleName(companyRole);
            } else {
                CustomRole customRole = session.load(CustomRole.class, privilege.getCustomroleid());
                role = customRole == null ? "" : customRole.getRolename();
            }
            // Role type and privilege type are written as plain numbers; only the role name and
            // value are quoted.
            csv.append(privilege.getRoletype()).append(',').append(quote(role)).append(',').append(privilege.getType())
                    .append(',').append(quote(privilege.getValue())).append('\n');
        }
        res.setContentType("text/csv;charset=UTF-8");
        // The attachment header makes browsers save the answer as role_privileges.csv instead of
        // showing it.
        res.setHeader("Content-Disposition", "attachment; filename=\"role_privileges.csv\"");
        WebUtils.printAsString(res, csv.toString());
    }

    /**
     * Wraps text in double quotes and doubles each inner quote, so a"b becomes "a""b"; null
     * becomes "" so the column is still filled.
     */
    private static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }
}

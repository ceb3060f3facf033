/*
 * Answers every department through FSSetAuthUtils.departments.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every department, as [{"id", "pId", "name", "description"}].
 */
public class FSSetAuthGetAllDepartAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_depart";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // null is passed as the keyword; get_filter_dp_users calls the same method with the
        // request's keyword.
        WebUtils.printAsJSON(res, FSSetAuthUtils.departments(null));
    }
}

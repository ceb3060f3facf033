package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Properties;

/**
 * Whether department management is available, department names may change and departments may
 * be removed: flags of the work folder settings fsset, true where unset.
 */
public class FSSetAuthReuseAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "reuse";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Properties props = FSSetAuthUtils.settings();
        JSONObject flags = JSONObject.create();
        for (String key : new String[]{"departmentAvailable", "departmentNameModifiable", "departmentDeletable"}) {
            flags.put(key, Boolean.parseBoolean(props.getProperty(key, "true")));
        }
        WebUtils.printAsJSON(res, flags);
    }
}

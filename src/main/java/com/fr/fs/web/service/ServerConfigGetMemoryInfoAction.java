/*
 * Sends the JVM heap figures from Runtime as JSON to a user with module privilege 5, or throws
 * NoPrivilegeException.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器内存信息: the heap of the server's JVM, in bytes.
 */
public class ServerConfigGetMemoryInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "sc_get_memoryinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        Runtime runtime = Runtime.getRuntime();
        // total and free are read once and reused, so usedMemory is their difference at one
        // moment: for example, 512 MB total with 200 MB free gives 312 MB used. maxMemory is the
        // ceiling the heap may grow to.
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        JSONObject jo = JSONObject.create();
        jo.put("maxMemory", runtime.maxMemory());
        jo.put("totalMemory", total);
        jo.put("freeMemory", free);
        jo.put("usedMemory", total - free);
        WebUtils.printAsJSON(res, jo);
    }
}

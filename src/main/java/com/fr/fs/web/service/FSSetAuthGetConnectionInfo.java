/*
 * Answers the platform database connection, preferring each value stored in the platform settings
 * and falling back to the value of the live connection.
 */
package com.fr.fs.web.service;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Properties;

/**
 * The connection of the platform database, as {"driver", "url", "user"}: the one
 * stored by update_connection_info, else the one in use.
 */
public class FSSetAuthGetConnectionInfo extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_connection_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Each key falls back on its own, so a stored url without a stored user gives a stored url
        // paired with the live user.
        Properties props = WorkContext.getCurrent().readSettings(PlatformXDB.SETTINGS);
        // The cast assumes PlatformXDB.getDB returns a JDBCDatabaseConnection; any other type
        // throws ClassCastException.
        JDBCDatabaseConnection db = (JDBCDatabaseConnection) PlatformXDB.getDB();
        WebUtils.printAsJSON(res, JSONObject.create().put("driver", props.getProperty("driver", db.getDriver()))
                .put("url", props.getProperty("url", db.getURL())).put("user", props.getProperty("user", db.getUser())));
    }
}

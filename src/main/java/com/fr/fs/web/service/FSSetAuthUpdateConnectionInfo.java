/*
 * Collects the four connection parameters and opens and closes one JDBC connection with them as a
 * test. Only if that succeeds does it write them to the platform database settings; a failed open
 * answers fail with the exception's message.
 */
package com.fr.fs.web.service;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Properties;

/**
 * Stores the connection of the platform database of "driver", "url", "user" and
 * "password" in the work folder settings platformdb, once a connection to it opens.
 */
public class FSSetAuthUpdateConnectionInfo extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "update_connection_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Properties props = new Properties();
        for (String key : new String[]{"driver", "url", "user", "password"}) {
            String value = WebUtils.getHTTPRequestParameter(req, key);
            // A missing parameter is stored as an empty string, because Properties.setProperty
            // throws on a null value.
            props.setProperty(key, value == null ? "" : value);
        }
        try {
            // The connection is opened only to prove the values work and is closed at once.
            new JDBCDatabaseConnection(props.getProperty("driver"), props.getProperty("url"), props.getProperty("user"),
                    props.getProperty("password")).createConnection().close();
        } catch (Exception e) {
            FSSetAuthUtils.fail(res, "Cannot connect: " + e.getMessage());
            return;
        }
        // This write is reached only after the test connection opened without an exception.
        WorkContext.getCurrent().writeSettings(PlatformXDB.SETTINGS, props);
        FSSetAuthUtils.success(res);
    }
}

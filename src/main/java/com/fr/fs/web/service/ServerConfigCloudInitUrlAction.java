/*
 * Reports the cloud license connection settings to the page. After a module privilege check, it
 * reads the configured server address and the file-licensing flag from LicenseConfigManager and
 * nests them under "serverConfig". It then adds the connector status and flushes the result as an
 * auto-closing success message.
 */
package com.fr.fs.web.service;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.license.cloud.CloudServerConnector;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigCloudInitUrlAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 8)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = JSONObject.create();
        JSONObject jsonObject = JSONObject.create();
        LicenseConfigManager config = LicenseConfigManager.getInstance();

        jo.put("adress", config.getServerAddress());
        // "type" is the inverse of isUseFile, so true means the license is not taken from a file.
        jo.put("type", !config.isUseFile());

        jsonObject.put("serverConfig", jo);
        jsonObject.put("status", CloudServerConnector.getStatus());
        WebUtils.flushSuccessMessageAutoClose(req, res, jsonObject);

    }

    @Override
    public String getCMD() {
        return "sc_post_cloud_init_url";
    }
}

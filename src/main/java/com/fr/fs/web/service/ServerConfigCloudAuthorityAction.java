/*
 * Switches licensing to cloud mode for a user holding module privilege 8; others get
 * NoPrivilegeException. It tears down the core licence context, stores the address from the adress
 * parameter and the Cloud type, starts the context again, and fires a licence-changed event. The
 * reply carries CloudServerConnector's status.
 */
package com.fr.fs.web.service;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.base.regist.LicenseType;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.license.cloud.CloudServerConnector;
import com.fr.regist.FRCoreContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置云端授权地址: licensing moves from a file to the cloud licence server at the given address
 * (parameter "adress", as sc_post_cloud_init_url names it); the answer tells whether it connected.
 */
public class ServerConfigCloudAuthorityAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "sc_cloud_authority";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 8L)) {
            throw new NoPrivilegeException();
        }
        // The context is destroyed before the settings change and initialised only after both the
        // address and the type are stored, so init runs with the new pair; the change event
        // follows init.
        FRCoreContext.destroy();
        LicenseConfigManager config = LicenseConfigManager.getInstance();
        config.setServerAddress(WebUtils.getHTTPRequestParameter(req, "adress"));
        config.setType(LicenseType.Cloud);
        FRCoreContext.init();
        FRCoreContext.fireLicenseChanged();

        JSONObject jo = JSONObject.create();
        jo.put("status", CloudServerConnector.getStatus());
        WebUtils.flushSuccessMessageAutoClose(req, res, jo);
    }
}

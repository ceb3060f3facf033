/*
 * Handles sc_clean_cloud_url: for a user who holds module privilege 8, it switches licensing from
 * a cloud server address to file mode and replies with a success message.
 */
package com.fr.fs.web.service;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.base.regist.LicenseType;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.regist.FRCoreContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 清除云端授权地址, 改用文件授权
 */
public class CleanServerConfigCloudAuthorityAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        // A user without module privilege 8 is rejected before any license setting changes.
        if (!UserControl.getInstance().hasModulePrivilege(userID, 8L)) {
            throw new NoPrivilegeException();
        }

        JSONObject jo = JSONObject.create();

        // The core context is destroyed before the configuration is changed and initialised again
        // afterwards, and listeners are then told that the license changed.
        FRCoreContext.destroy();
        LicenseConfigManager config = LicenseConfigManager.getInstance();
        config.setServerAddress("");
        config.setType(LicenseType.File);
        FRCoreContext.init();
        FRCoreContext.fireLicenseChanged();

        jo.put("status", "success");
        WebUtils.flushSuccessMessageAutoClose(req, res, jo);
    }

    @Override
    public String getCMD() {
        return "sc_clean_cloud_url";
    }
}

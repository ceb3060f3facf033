/*
 * Groups the server configuration commands under the "fr_server" op and hands every request,
 * together with the whole action array, to WebActionsDispatcher. Each action names its own command
 * through getCMD. Making a new command reachable through this service means adding its action
 * instance to the array.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器配置服务.
 */
public class ServerConfigService extends AbstractFSAuthService {

    /**
     * Public, static and non-final, so any code can change it; it starts at -1.
     */
    public static long PLATFORM_VERSIONID = -1;


    /**
     * The action instances are created once per service object and reused for every request it
     * processes. For that reason actions must keep request data in local variables, not in fields.
     */
    private ActionNoSessionCMD[] actions = {
            new ServerConfigGetInfoAction(),
            new ServerConfigSetSingleLoginAction(),
            new ServerConfigSetBasicAttrAction(),
            new ServerConfigSetPrintAttrAction(),
            new ServerConfigSetEmailAttrAction(),
            new ServerConfigSetCacheAttrAction(),
            new ServerConfigGetActivePrinterAction(),
            new ServerConfigTestMailAction(),
            new ServerConfigEmailAttrSetAction(),
            new ServerConfigGetMailInfoAction(),
            new ServerConfigGetMemoryInfoAction(),
            new ServerConfigReportOPTimeMapAction(),
            new ServerConfigGetVisitInfoAction(),
            new ServerConfigGetRegisterInfoAction(),
            new ServerConfigCloudAuthorityAction(),
            new ServerConfigCloudInitUrlAction(),
            new CleanServerConfigCloudAuthorityAction(),
            new CheckRegistConfiguredAction(),
            new FSSystemConfigFileExamineAction(), new FSSystemGlobalAttrExamineAction(), new FSSystemReportExamineAction(),
            new ServerConfigGetSMSInfoAction(), new ServerConfigSetSMSInfoAction(), new ServerConfigSMSTestAction(), new ServerConfigSMSGetRecordsAction()
    };

    /**
     * 服务地址的名称.
     * @return 名称.
     */
    public String actionOP() {
        return "fr_server";
    }

    /**
     * 处理参数.
     * @param req 请求
     * @param res 响应
     * @param op 方法名
     * @throws Exception
     */
    public void process(HttpServletRequest req, HttpServletResponse res,
                        String op) throws Exception {
    	// The op argument is not consulted here; the dispatcher receives the request and the full
    	// array and does the selection.
    	WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}

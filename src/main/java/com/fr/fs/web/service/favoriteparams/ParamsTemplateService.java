/*
 * Registers the favourite-parameter web service under op "fr_paramstpl" and sends each request's
 * cmd to the save or query action, after the single-login check.
 */
package com.fr.fs.web.service.favoriteparams;

import com.fr.fs.web.service.loginsession.SingleLoginUtil;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 最常用参数模板
 */
public class ParamsTemplateService implements Service {
    private RequestCMDReceiver[] actions = new RequestCMDReceiver[]{
            new SaveFavoriteParamsAction(),
            new QueryFavoriteParamsAction()
    };

    @Override
    public String actionOP() {
        return "fr_paramstpl";
    }

    /**
     * 处理逻辑方法
     *
     * @param req 请求
     * @param res resp
     * @param op  请求的op
     * @param cmd 请求的cmd
     * @throws Exception 需要抛出异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        // When the login check asks for a jump to the login page, the request ends here and no
        // action runs.
        if(SingleLoginUtil.getInstance().needJumpLoginPage(req, res)){
            return;
        }
        WebActionsDispatcher.dealForActionCMD(req, res, cmd, this.actions);
    }
}

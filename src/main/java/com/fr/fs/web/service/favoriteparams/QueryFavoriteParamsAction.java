package com.fr.fs.web.service.favoriteparams;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QueryFavoriteParamsAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        // ParamsTemplateService dispatches a request to this action when its cmd equals this
        // value.
        return "query_favorite_params";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
    }
}

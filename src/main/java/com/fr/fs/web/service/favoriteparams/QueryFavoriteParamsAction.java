/*
 * Looks up the stored favourite groups for the request's template id and the current user's name,
 * and prints them as a JSON array.
 */
package com.fr.fs.web.service.favoriteparams;

import com.fr.fs.base.entity.FavoriteParams;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FavoriteParamsDao;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the signed-in user's favourite parameter groups of the template "templateid", a JSON
 * array (empty when none are kept).
 */
public class QueryFavoriteParamsAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "query_favorite_params";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The user name is looked up from the current user id in the request, so the same template
        // id gives each user their own groups.
        FavoriteParams favoriteParams = FavoriteParamsDao.getInstance().findByTemplateIdAndUsername(
                WebUtils.getHTTPRequestParameter(req, "templateid"), UserControl.getInstance().getUser(ServiceUtils.getCurrentUserID(req)).getUsername());
        // The stored tpgroup text is parsed as a JSON array before printing, so a record whose
        // text is not an array makes this call throw.
        WebUtils.printAsJSON(res, favoriteParams == null ? JSONArray.create() : new JSONArray(favoriteParams.getTpgroup()));
    }
}

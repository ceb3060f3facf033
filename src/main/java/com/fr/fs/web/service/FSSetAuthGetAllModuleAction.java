/*
 * Answers the management modules of all plates from PlateController as one flat array.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSPlate;
import com.fr.fs.PlateController;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The management modules of the started plates.
 */
public class FSSetAuthGetAllModuleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_module";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray modules = new JSONArray();
        // Each plate's modules are appended in plate order through putAll, with no grouping by
        // plate in the answer.
        for (FSPlate plate : PlateController.getPlates()) {
            modules.putAll(PlateController.createModules(plate));
        }
        WebUtils.printAsJSON(res, modules);
    }
}

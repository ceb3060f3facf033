// Stand-in for the report/form engine (renderer): answers a combo box's request for its choices.
package com.fr.form.ui;

import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ComboBoxDataFilter {

    public abstract JSONArray getJSONData();

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, getJSONData());
    }
}

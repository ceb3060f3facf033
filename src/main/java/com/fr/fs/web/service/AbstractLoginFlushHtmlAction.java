/*
 * Base for login-page actions that run at layer 1. createThemeOptionHtml puts into the given map
 * the list of named themes under "themes" and the flag supportSwitch set to true, but only when a
 * ThemeFinder is registered with the extra class manager.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSTheme;
import com.fr.fs.fun.ThemeFinder;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLoginFlushHtmlAction extends ActionNoSessionCMD {
    @Override
    public int layerIndex() {
        return 1;
    }

    public void createThemeOptionHtml(Map<String, Object> map) throws JSONException {
        // When no ThemeFinder is registered the method returns without touching the map.
        ThemeFinder finder = (ThemeFinder)ExtraPlatformClassManager.getInstance().getSingle("ThemeFinder");
        if (finder == null) {
            return;
        }
        if(map == null){
            map = new HashMap<String, Object>();
        }

        FArray arr = new FArray();
        try {
            JSONArray themeArr = FSTheme.getInstance().readVariousThemes();
            int len = themeArr.length();
            for (int index = 0; index < len; index++) {
                JSONObject theme = themeArr.getJSONObject(index);
                // Themes whose name is empty or missing are left out of the list.
                if (StringUtils.isNotEmpty(theme.optString("name"))) {
                    arr.add(theme.optString("name"));
                }
            }
        } catch (Exception e) {
            // A failure while reading themes is logged; the map still receives the names gathered
            // so far, together with supportSwitch.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        map.put("themes", arr);
        map.put("supportSwitch", true);
    }
}

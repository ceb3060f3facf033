/*
 * Builds the JSON list of login pages the platform can offer. Entries come first from the
 * LoginUIProcessor map and then, through doExtraTask, from the AccessProvider set, all appended to
 * one array. Each entry carries name, id, an img resource URL, and an active flag that is true
 * when its plugin id equals the configured login plugin id. Plugins without a matching plugin
 * context are skipped. The response is {"loginUI": [...], "status": "success"}.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.fun.AccessProvider;
import com.fr.fs.fun.LoginUIProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSGetLoginPluginsAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        // Command name under which this action is registered.
        return "setting";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray ja = JSONArray.create();

        String loginPluginId = FSConfig.getProviderInstance().getLoginPluginId();

        // Map keys are plugin ids; a null map skips straight to the access providers.
        Map<String, LoginUIProcessor> loginMap = ExtraPlatformClassManager.getInstance().collectImmutableMap("LoginUIProcessor");

        if (null != loginMap) {
            for (final String pluginId : loginMap.keySet()) {
                // The filter keeps contexts whose marker id equals this key; pluginId is final so
                // the anonymous class can capture it.
                PluginFilter filter = new PluginFilter() {
                    @Override
                    public boolean accept(PluginContext context) {
                        return context.getMarker().getPluginID().equals(pluginId);
                    }
                };
                List<PluginContext> contextList = PluginManager.getContexts(filter);
                // Only the first matching context is used; an id with no context is left out of
                // the list.
                PluginContext context = contextList.isEmpty() ? null : contextList.get(0);
                if (context == null) {
                    continue;
                }

                LoginUIProcessor loginUIProcessor = loginMap.get(pluginId);
                JSONObject jo = JSONObject.create();
                jo.put("name", context.getName());
                jo.put("id", context.getID());
                // The image URL is the servlet URL plus "?op=resource&resource=" plus the cover
                // path the processor returns.
                String path = WebUtils.createServletURL(req) + "?op=resource" + "&resource=" + loginUIProcessor.scaleCoverForLoginUI();
                jo.put("img", path);

                // Marks as active the entry whose plugin id equals the configured login plugin id;
                // every other entry gets false.
                if (loginPluginId.equals(pluginId)){
                    jo.put("active", true);
                } else {
                    jo.put("active", false);
                }

                ja.put(jo);
            }
        }


        // Access-provider entries are appended after the login UI entries, so they follow them in
        // the output order.
        doExtraTask(req, loginPluginId, ja);

        JSONObject jsonContainer = JSONObject.create();
        jsonContainer.put("loginUI", ja);
        jsonContainer.put("status", "success");

        WebUtils.printAsJSON(res, jsonContainer);




    }

    /**
     * Adds one entry per AccessProvider that has a plugin context, with the same fields. The id
     * comes from matchPluginID and the image from coverImagePath.
     */
    public void doExtraTask(HttpServletRequest req, final String loginPluginId, final JSONArray ja) throws Exception{

        Set<AccessProvider> accessProviderSet = ExtraPlatformClassManager.getInstance().getArray("AccessProvider");
        for (AccessProvider accessProvider : accessProviderSet) {
            final String pluginId = accessProvider.matchPluginID();

            PluginFilter filter = new PluginFilter() {
                @Override
                public boolean accept(PluginContext context) {
                    return context.getMarker().getPluginID().equals(pluginId);
                }
            };
            List<PluginContext> contextList = PluginManager.getContexts(filter);
            // Providers with no matching context produce no entry.
            if (contextList.isEmpty()) {
                continue;
            }
            PluginContext context = contextList.get(0);


            JSONObject jo = JSONObject.create();
            jo.put("name", context.getName());
            jo.put("id", context.getID());
            String path = WebUtils.createServletURL(req) + "?op=resource" + "&resource=" + accessProvider.coverImagePath();
            jo.put("img", path);

            if (loginPluginId.equals(pluginId)){
                jo.put("active", true);
            } else {
                jo.put("active", false);
            }
            ja.put(jo);
        }
    }
}

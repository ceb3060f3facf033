package com.fr.fs;

import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The started plates; they are released when the platform's servlet stops.
 */
public class PlateController {
    private static final List<FSPlate> PLATES = new CopyOnWriteArrayList<FSPlate>();

    static {
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                for (FSPlate plate : PLATES) {
                    plate.release();
                }
                PLATES.clear();
            }
        });
    }

    private PlateController() {
    }

    /**
     * Starts a plate that is supported (its data, then its run) and keeps it; the caller then
     * registers its services.
     *
     * @return whether the plate was started
     */
    public static boolean register(FSPlate plate) throws Exception {
        if (!plate.isSupport()) {
            return false;
        }
        plate.initData();
        plate.waitForRun();
        PLATES.add(plate);
        return true;
    }

    public static FSPlate[] getPlates() {
        return PLATES.toArray(new FSPlate[0]);
    }

    /**
     * For each started plate, its class, web files and menu modules.
     */
    public static JSONArray createPlateDetailInformation() {
        JSONArray ja = JSONArray.create();
        for (FSPlate plate : PLATES) {
            ja.put(JSONObject.create().put("plate", plate.getClass().getName())
                    .put("js", toJSONArray(plate.getPlateJavaScriptFiles4WebClient()))
                    .put("css", toJSONArray(plate.getPlateStyleFiles4WebClient()))
                    .put("modules", createModules(plate)));
        }
        return ja;
    }

    /**
     * The plate's menu modules, as JSON.
     */
    public static JSONArray createModules(FSPlate plate) {
        JSONArray modules = JSONArray.create();
        PlatformManageModule[] supported = plate.supportPlatformManageModules();
        for (PlatformManageModule module : supported == null ? new PlatformManageModule[0] : supported) {
            modules.put(module.createJSONConfig());
        }
        return modules;
    }

    private static JSONArray toJSONArray(String[] paths) {
        JSONArray ja = JSONArray.create();
        for (String path : paths == null ? new String[0] : paths) {
            ja.put(path);
        }
        return ja;
    }
}

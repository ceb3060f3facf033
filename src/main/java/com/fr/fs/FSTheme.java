package com.fr.fs;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.Arrays;

/**
 * The platform's themes: the folders of resources/themes in the work folder.
 */
public class FSTheme {
    private static final FSTheme INSTANCE = new FSTheme();

    public static FSTheme getInstance() {
        return INSTANCE;
    }

    /**
     * One {"name": folder name} for each theme, by name.
     */
    public JSONArray readVariousThemes() {
        JSONArray themes = JSONArray.create();
        File[] dirs = new File(WorkContext.getCurrent().getPath(), "resources" + File.separator + "themes").listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                themes.put(JSONObject.create().put("name", dir.getName()));
            }
        }
        return themes;
    }
}

// Stand-in for the report/form engine (renderer): lists templates as the nodes of a tree for the page.
package com.fr.web.core;

import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

public class ReportWebUtils {

    private ReportWebUtils() {
    }

    /**
     * The folders among the nodes and the files of the given comma separated suffixes, e.g. "cpt,frm".
     */
    public static JSONArray getReportletsOfCurrentEnv(FileNode[] nodes, IdGenerator generator, String suffixes) {
        JSONArray array = new JSONArray();
        for (FileNode node : nodes) {
            boolean wanted = node.isDirectory();
            for (String suffix : suffixes.split(",")) {
                wanted |= node.getName().endsWith("." + suffix.trim());
            }
            if (wanted) {
                array.put(JSONObject.create().put("id", generator.generateId()).put("text", node.getName())
                        .put("path", node.getEnvPath()).put("isParent", node.isDirectory()));
            }
        }
        return array;
    }
}

// Lists the templates of reportlets/ as the nodes of a tree for the page.
package com.fr.web.core;

import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

public class ReportWebUtils {

    private static final String REPORTLETS = "reportlets/";

    private ReportWebUtils() {
    }

    /**
     * The folders among the nodes, each with its content as ChildNodes, and the files of the given comma
     * separated suffixes, e.g. "cpt,frm"; each by its path relative to reportlets/.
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
                        .put("path", node.getEnvPath().substring(REPORTLETS.length())).put("isParent", node.isDirectory())
                        .put("ChildNodes", node.isDirectory() ? getReportletsOfCurrentEnv(FileNode.list(node.getEnvPath()), generator, suffixes) : null));
            }
        }
        return array;
    }
}

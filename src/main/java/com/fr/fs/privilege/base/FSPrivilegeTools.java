package com.fr.fs.privilege.base;

import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;

import java.util.List;
import java.util.Set;

/**
 * Filters templates by the template privileges of a user: paths under reportlets, such as
 * "a/b.cpt".
 */
public class FSPrivilegeTools {
    private static final String REPORTLETS = "reportlets/";
    private static final FSPrivilegeTools INSTANCE = new FSPrivilegeTools();

    public static FSPrivilegeTools getInstance() {
        return INSTANCE;
    }

    /**
     * Adds to allowed each node that is a granted template or a folder holding one.
     *
     * @param type the kind of privilege, 0 to view, the only kind granted
     */
    public void filterFile(FileNode[] nodes, Set privileges, List allowed, int type) {
        for (FileNode node : nodes) {
            String path = node.getEnvPath().startsWith(REPORTLETS) ? node.getEnvPath().substring(REPORTLETS.length()) : node.getEnvPath();
            if (node.isDirectory() ? holds(privileges, path + "/") : privileges.contains(path)) {
                allowed.add(node);
            }
        }
    }

    private static boolean holds(Set privileges, String folder) {
        for (Object privilege : privileges) {
            if (String.valueOf(privilege).startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The report tree of the nodes with only the granted templates and the folders holding one.
     */
    public static JSONArray getReportletsOfCurrentEnv(FileNode[] nodes, Set privileges, IdGenerator g, String fileName, int type) throws Exception {
        return granted(ReportWebUtils.getReportletsOfCurrentEnv(nodes, g, fileName), privileges);
    }

    private static JSONArray granted(JSONArray nodes, Set privileges) {
        for (int i = nodes.length() - 1; i >= 0; i--) {
            JSONObject node = nodes.getJSONObject(i);
            JSONArray children = node.optJSONArray("ChildNodes");
            if (children == null ? !privileges.contains(node.getString("path")) : granted(children, privileges).length() == 0) {
                nodes.remove(i);
            }
        }
        return nodes;
    }
}

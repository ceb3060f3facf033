package com.fr.fs.web.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;

/**
 * An action that writes a tree of reports, each node with its text and its children as
 * ChildNodes.
 */
public abstract class FSGetReportsEntryAction extends ActionNoSessionCMD {

    private static final String CHILDREN = "ChildNodes";

    /**
     * Keeps the nodes whose text holds the keyword, in any case, and those holding such a node.
     */
    protected void filterEntryNode(JSONArray nodes, String keyword) {
        for (int i = nodes.length() - 1; i >= 0; i--) {
            JSONObject node = nodes.getJSONObject(i);
            JSONArray children = node.optJSONArray(CHILDREN);
            if (children != null) {
                filterEntryNode(children, keyword);
            }
            if ((children == null || children.length() == 0)
                    && !node.optString("text").toLowerCase().contains(keyword.toLowerCase())) {
                nodes.remove(i);
            }
        }
    }
}

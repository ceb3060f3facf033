package com.fr.fs.base.entity;

import com.fr.json.JSONObject;

/**
 * An entry of the platform's management menu: its locale key, icon, id, the id of the entry
 * above it, whether entries hang below it, whether it is shown without being chosen, and its
 * place among its siblings.
 */
public class PlatformManageModule {
    private final String name;
    private final String icon;
    private final long id;
    private final long parentId;
    private final boolean parent;
    private final boolean visible;
    private final int sortIndex;

    public PlatformManageModule(String name, String icon, long id, long parentId, boolean parent) {
        this(name, icon, id, parentId, parent, true, 0);
    }

    public PlatformManageModule(String name, String icon, long id, long parentId, boolean parent, boolean visible) {
        this(name, icon, id, parentId, parent, visible, 0);
    }

    public PlatformManageModule(String name, String icon, long id, long parentId, int sortIndex) {
        this(name, icon, id, parentId, false, true, sortIndex);
    }

    private PlatformManageModule(String name, String icon, long id, long parentId, boolean parent, boolean visible, int sortIndex) {
        this.name = name;
        this.icon = icon;
        this.id = id;
        this.parentId = parentId;
        this.parent = parent;
        this.visible = visible;
        this.sortIndex = sortIndex;
    }

    public long getId() {
        return id;
    }

    public JSONObject createJSONConfig() {
        return JSONObject.create().put("name", name).put("icon", icon).put("id", id).put("parentId", parentId)
                .put("isParent", parent).put("visible", visible).put("sortIndex", sortIndex);
    }
}

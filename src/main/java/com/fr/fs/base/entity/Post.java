/*
 * Holds one post as a row of FR_T_POST, with name passed to the mapper as its field group.
 * CompanyRoleControl pairs a post with a department to make a company role and names the role as
 * department name, slash, post name. On removePost it drops every company role of the post before
 * the post itself. createJSONConfig gives id, name and description as one JSON object.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * A post (job) that departments hold; a department and a post make a company role.
 */
public class Post {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Post.class, new Table("FR_T_POST"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1024), true)
            }, new String[][]{{"name"}});

    private long id = -1;
    private String name;
    private String description;

    private Post() {
    }

    public Post(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject createJSONConfig() {
        return JSONObject.create().put("id", id).put("name", name).put("description", description);
    }
}

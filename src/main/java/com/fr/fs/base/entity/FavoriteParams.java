/*
 * Holds one user's saved parameter groups for one template. The template and user name are fixed
 * at construction, while tpgroup can be replaced through setTpgroup.
 */
package com.fr.fs.base.entity;

/**
 * A user's favourite parameter groups of a template: tpgroup is a JSON array.
 */
public class FavoriteParams {
    /**
     * Stays -1, since nothing in this class sets it.
     */
    private long id = -1;
    private String templateid;
    private String username;
    private String tpgroup;

    private FavoriteParams() {
    }

    public FavoriteParams(String templateid, String username, String tpgroup) {
        this.templateid = templateid;
        this.username = username;
        this.tpgroup = tpgroup;
    }

    public String getTemplateid() {
        return templateid;
    }

    public String getUsername() {
        return username;
    }

    public String getTpgroup() {
        return tpgroup;
    }

    public void setTpgroup(String tpgroup) {
        this.tpgroup = tpgroup;
    }
}

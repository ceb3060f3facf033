/*
 * Holds the sign-in page and banner settings as plain fields with getters and setters.
 */
package com.fr.fs.basic;

/**
 * What the sign-in page and the banner show.
 */
public class SystemAttr {
    /**
     * This is the only field given a starting value. The title is empty rather than null, while
     * the URL and the three image ids stay null and bannerType stays 0 until they are set.
     */
    private String loginTitle4FS = "";
    private String loginUrl4FS;
    private String loginImageID;
    private String bgImageID;
    private String logoImageID;
    private int bannerType;

    public String getLoginTitle4FS() {
        return loginTitle4FS;
    }

    public void setLoginTitle4FS(String loginTitle4FS) {
        this.loginTitle4FS = loginTitle4FS;
    }

    public String getLoginUrl4FS() {
        return loginUrl4FS;
    }

    public void setLoginUrl4FS(String loginUrl4FS) {
        this.loginUrl4FS = loginUrl4FS;
    }

    public String getLoginImageID() {
        return loginImageID;
    }

    public void setLoginImageID(String loginImageID) {
        this.loginImageID = loginImageID;
    }

    public String getBgImageID() {
        return bgImageID;
    }

    public void setBgImageID(String bgImageID) {
        this.bgImageID = bgImageID;
    }

    public String getLogoImageID() {
        return logoImageID;
    }

    public void setLogoImageID(String logoImageID) {
        this.logoImageID = logoImageID;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }
}

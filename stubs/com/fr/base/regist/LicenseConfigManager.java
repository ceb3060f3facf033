/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.base.regist;

/**
 * The licence settings: the licence server's address and where the licence comes from. They
 * are kept in memory; whatever they say, the licence in force refuses.
 */
public class LicenseConfigManager {

    private static final LicenseConfigManager INSTANCE = new LicenseConfigManager();

    private String serverAddress = "";
    private LicenseType type = LicenseType.File;

    private LicenseConfigManager() {
    }

    public static LicenseConfigManager getInstance() {
        return INSTANCE;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setType(LicenseType type) {
        this.type = type;
    }

    public boolean isUseFile() {
        return type == LicenseType.File;
    }
}

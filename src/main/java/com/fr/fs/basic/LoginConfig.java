/*
 * Holds the platform's sign-in settings; both flags start false.
 */
package com.fr.fs.basic;

/**
 * Sign-in settings of the platform.
 */
public class LoginConfig {
    /**
     * Defaults to a mode whose isOn is false, so single sign-in starts off, with the later sign-in
     * as the one kept should it be turned on.
     */
    private SingleLoginMode singleLoginMode = SingleLoginMode.TURN_OFF_LATER_FIRST;
    private boolean showLastLoginedInfo;
    private boolean supportForgetPwd;

    public SingleLoginMode getSingleLoginMode() {
        return singleLoginMode;
    }

    public void setSingleLoginMode(SingleLoginMode singleLoginMode) {
        this.singleLoginMode = singleLoginMode;
    }

    public boolean isShowLastLoginedInfo() {
        return showLastLoginedInfo;
    }

    public void setShowLastLoginedInfo(boolean showLastLoginedInfo) {
        this.showLastLoginedInfo = showLastLoginedInfo;
    }

    public boolean isSupportForgetPwd() {
        return supportForgetPwd;
    }

    public void setSupportForgetPwd(boolean supportForgetPwd) {
        this.supportForgetPwd = supportForgetPwd;
    }
}

package com.fr.fs;

import com.fr.fs.control.CustomRoleControl;

/**
 * The platform's data that every service needs before it answers.
 */
public class FSContext {
    private static volatile boolean initialized;

    private FSContext() {
    }

    /**
     * Creates the user and role tables and the super custom role, once.
     */
    public static void initData() {
        if (!initialized) {
            synchronized (FSContext.class) {
                if (!initialized) {
                    CustomRoleControl.getInstance().getSuperCustomRoleID();
                    initialized = true;
                }
            }
        }
    }
}

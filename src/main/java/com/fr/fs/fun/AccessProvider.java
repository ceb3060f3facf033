package com.fr.fs.fun;

import com.fr.web.core.ActionNoSessionCMD;

/**
 * A plugin that brings its own sign-in page and actions to fs_load.
 */
public interface AccessProvider {

    String matchPluginID();

    ActionNoSessionCMD flushHtmlAction();

    ActionNoSessionCMD loginAction();

    ActionNoSessionCMD logoutAction();

    /**
     * The resource path of the picture shown for the plugin among the sign-in pages.
     */
    String coverImagePath();
}

package com.fr.web.session;

import com.fr.base.ParameterMapNameSpace;

import java.util.Collections;

/**
 * The base of the web sessions of templates.
 */
public abstract class SessionIDInfo {

    /**
     * The names a session gives formulas: sessionID.
     */
    public static ParameterMapNameSpace asNameSpace(String sessionID) {
        return ParameterMapNameSpace.create(Collections.<String, Object>singletonMap("sessionID", sessionID));
    }
}

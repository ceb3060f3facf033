// Stand-in for the report/form engine (renderer): the sessions of the opened templates, by session id.
package com.fr.web.core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionPoolManager {

    private static final Map<String, TemplateSessionIDInfo> POOL = new ConcurrentHashMap<String, TemplateSessionIDInfo>();

    private SessionPoolManager() {
    }

    /**
     * Keeps the session under a new id and returns the id.
     */
    static String addSessionIDInfor(TemplateSessionIDInfo info) {
        String id = UUID.randomUUID().toString();
        POOL.put(id, info);
        return id;
    }

    public static boolean hasSessionID(String sessionID) {
        return sessionID != null && POOL.containsKey(sessionID);
    }

    /**
     * The session of that id if it is of that type, else null.
     */
    public static <T> T getSessionIDInfor(String sessionID, Class<T> type) {
        Object info = sessionID == null ? null : POOL.get(sessionID);
        return type.isInstance(info) ? type.cast(info) : null;
    }
}

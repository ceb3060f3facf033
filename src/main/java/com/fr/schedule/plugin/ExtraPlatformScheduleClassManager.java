/*
 * A single shared instance answers every lookup by passing the tag straight to the platform's
 * ExtraClassManager, returning that manager's set for the tag, typed to whatever T the caller asks
 * for.
 */
package com.fr.schedule.plugin;

import com.fr.fs.plugin.ExtraPlatformScheduleClassManagerProvider;
import com.fr.plugin.ExtraClassManager;

import java.util.Set;

/**
 * Hands out what the registered plug-ins provide to the scheduler, by tag.
 */
public class ExtraPlatformScheduleClassManager implements ExtraPlatformScheduleClassManagerProvider {

    private static final ExtraPlatformScheduleClassManager INSTANCE = new ExtraPlatformScheduleClassManager();

    public static ExtraPlatformScheduleClassManager getInstance() {
        return INSTANCE;
    }

    public <T> Set<T> getArray(String tag) {
        return ExtraClassManager.getInstance().getArray(tag);
    }
}

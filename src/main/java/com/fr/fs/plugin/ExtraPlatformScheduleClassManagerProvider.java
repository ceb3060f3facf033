package com.fr.fs.plugin;

/**
 * The plugin registry of the schedule plate.
 */
public interface ExtraPlatformScheduleClassManagerProvider {
    String XML_TAG = "ExtraPlatformScheduleClassManager";
}

package com.fr.schedule;

/**
 * The scheduler's cache file processor, registered as "CacheFileProcessor"; no part of the
 * platform calls on it yet.
 */
public class ScheduleCacheFileProcessor {
}

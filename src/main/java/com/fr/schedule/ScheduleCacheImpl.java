package com.fr.schedule;

/**
 * The scheduler's cache processor, registered as "CacheProcessor"; no part of the platform calls
 * on it yet.
 */
public class ScheduleCacheImpl {
}

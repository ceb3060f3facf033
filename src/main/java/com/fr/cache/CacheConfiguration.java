/*
 * Holds the cache's element limit, eviction policy and idle and live times as plain bean
 * properties; only the policy setter converts its input, turning a name string into the enum
 * constant.
 */
package com.fr.cache;

/**
 * Size and lifetime of the template cache; zero seconds mean no limit.
 */
public class CacheConfiguration {

    /**
     * Defaults are 10000 elements and LRU, while both times start at 0.
     */
    private int maxElementsInMemory = 10000;
    private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
    private long timeToIdleSeconds;
    private long timeToLiveSeconds;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    /**
     * @param policy the policy's name, in any case, such as "lru"
     */
    public void setMemoryStoreEvictionPolicy(String policy) {
        // Upper-casing before valueOf makes "fifo" give FIFO; a name that matches no constant
        // throws IllegalArgumentException, a null one NullPointerException, and either way the old
        // policy stays.
        this.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.valueOf(policy.toUpperCase());
    }

    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(long timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(long timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }
}

package com.fr.intelli.metrics;

/**
 * Settings of the resource supervision.
 */
public class SupervisoryConfig {

    /**
     * The bytes of memory one result cell is reckoned to take.
     */
    private static final long UNIT_MEMORY = 100;
    private static final SupervisoryConfig INSTANCE = new SupervisoryConfig();

    private SupervisoryConfig() {
    }

    public static SupervisoryConfig getInstance() {
        return INSTANCE;
    }

    public long getUnitMemory() {
        return UNIT_MEMORY;
    }
}

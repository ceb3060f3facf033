package com.fr.intelli.record;

/**
 * The size of a measured result: how many units it holds and the bytes each is reckoned to take.
 */
public class MeasureUnit {

    private final long count;
    private final long unitMemory;

    private MeasureUnit(long count, long unitMemory) {
        this.count = count;
        this.unitMemory = unitMemory;
    }

    public static MeasureUnit build(long count, long unitMemory) {
        return new MeasureUnit(count, unitMemory);
    }
}

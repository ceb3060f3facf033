package com.fr.measure.metric;

/**
 * What a data model's queries cost; EMPTY_METER stands for a model that ran none.
 */
public class DBMetric {

    public static final DBMetric EMPTY_METER = new DBMetric();
}

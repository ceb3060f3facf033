package com.fr.fs.web.platform;

import com.fr.general.ComparatorUtils;

import java.util.Objects;

/**
 * A query of the log records by its start and end time; either may be null.
 */
public class QueryKey {

    private final String startTime;
    private final String endTime;

    public QueryKey(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof QueryKey
                && ComparatorUtils.equals(((QueryKey) obj).startTime, startTime)
                && ComparatorUtils.equals(((QueryKey) obj).endTime, endTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime);
    }
}

package com.fr.fs.web.platform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of the latest log record queries, by start and end time. A result is fresh for ten
 * seconds after it was added, long enough for paging through it; only the 8 latest queries are kept.
 */
public class LogRecordAccessCache<T> {

    private static final long FRESH_MILLIS = 10000;
    private static final int MAX_QUERIES = 8;

    private final Map<QueryKey, Result<T>> results = new LinkedHashMap<QueryKey, Result<T>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<QueryKey, Result<T>> eldest) {
            return size() > MAX_QUERIES;
        }
    };

    /**
     * The result of the query at time now, or null where there is none or it is no longer fresh.
     */
    public synchronized List<T> getQueryResult(String startTime, String endTime, long now) {
        Result<T> result = results.get(new QueryKey(startTime, endTime));
        return result == null || now - result.time > FRESH_MILLIS ? null : result.rows;
    }

    public synchronized void addToCache(String startTime, String endTime, List<T> rows, long now) {
        results.put(new QueryKey(startTime, endTime), new Result<T>(rows, now));
    }

    private static class Result<T> {
        private final List<T> rows;
        private final long time;

        private Result(List<T> rows, long time) {
            this.rows = rows;
            this.time = time;
        }
    }
}

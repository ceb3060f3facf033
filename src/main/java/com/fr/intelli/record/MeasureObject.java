package com.fr.intelli.record;

/**
 * What one measured run cost: the SQL it sent, the time spent in SQL and in all (ms), and memory.
 */
public class MeasureObject {

    private final String sql;
    private final long sqlTime;
    private final long consume;
    private final long memory;

    public MeasureObject(String sql, long sqlTime, long consume, long memory) {
        this.sql = sql;
        this.sqlTime = sqlTime;
        this.consume = consume;
        this.memory = memory;
    }

    public String getSql() {
        return sql;
    }

    public long getSqlTime() {
        return sqlTime;
    }

    public long getConsume() {
        return consume;
    }

    public long getMemory() {
        return memory;
    }
}

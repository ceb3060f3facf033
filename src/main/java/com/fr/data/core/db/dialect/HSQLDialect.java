package com.fr.data.core.db.dialect;

/**
 * The dialect of HSQLDB, the embedded database of the platform and of the log records.
 */
public class HSQLDialect extends Dialect {

    @Override
    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.HSQLDBDelegate";
    }
}

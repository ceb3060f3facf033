package com.fr.record;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.HSQLDialect;

/**
 * The kinds of database whose SQL the record queries are written for.
 */
public enum DialectType {
    HSQL;

    /**
     * The type of the dialect, or null for a dialect that has none.
     */
    public static DialectType parseTypeByDialect(Dialect dialect) {
        return dialect instanceof HSQLDialect ? HSQL : null;
    }
}

package com.fr.data.dao;

import java.sql.ResultSet;

/**
 * Reads what it needs from the rows of a query.
 */
public interface ResultSetExtractor {

    Object extractData(ResultSet rs) throws Exception;
}

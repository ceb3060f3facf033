/*
 * Adds field lookups for report processes to the generic DAO; unlike the task and step DAOs these
 * return raw lists, so callers cast each element.
 */
package com.fr.web.core.process.reportprocess.dao.provider;

import com.fr.web.core.process.reportprocess.ReportProcess;

import java.util.List;

/**
 * The report processes.
 */
public interface ReportProcessDaoProcessor extends FRProcessDaoProcessor<ReportProcess> {

    List listByFieldValue(String field, Object value) throws Exception;

    List listByFieldsAndSort(String[] fields, Object[] values, int[] opts, String sortField, boolean isAsc)
            throws Exception;
}

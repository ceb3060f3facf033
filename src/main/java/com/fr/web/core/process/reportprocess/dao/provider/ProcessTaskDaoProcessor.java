/*
 * Adds task lookups by field and a write of one task flag to the generic process DAO of tasks.
 */
package com.fr.web.core.process.reportprocess.dao.provider;

import com.fr.web.core.process.reportprocess.ProcessTask;

import java.util.List;

/**
 * The tasks issued from the report processes.
 */
public interface ProcessTaskDaoProcessor extends FRProcessDaoProcessor<ProcessTask> {

    List<ProcessTask> listByFieldValue(String field, Object value) throws Exception;

    /**
     * fields, values and opts are read together as the conditions, and sortField with isAsc sets
     * the order of the result.
     */
    List<ProcessTask> listByFieldsAndSort(String[] fields, Object[] values, int[] opts, String sortField,
                                          boolean isAsc) throws Exception;

    boolean updateIssueOver(long id, boolean isIssueOver) throws Exception;
}

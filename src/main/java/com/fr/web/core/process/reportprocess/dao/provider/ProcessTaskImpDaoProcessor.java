/*
 * Adds lookups of steps by field, capped or sorted, and writes of one field of a step by its id,
 * to the generic process DAO of steps.
 */
package com.fr.web.core.process.reportprocess.dao.provider;

import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

import java.util.List;

/**
 * The steps of the issued tasks: one for each report of a node that a task has reached.
 */
public interface ProcessTaskImpDaoProcessor extends FRProcessDaoProcessor<ProcessTaskImpl> {

    List<ProcessTaskImpl> listByFieldValue(String field, Object value) throws Exception;

    List<ProcessTaskImpl> listByFieldValue(String field, Object value, int num) throws Exception;

    List<ProcessTaskImpl> listByFieldsAndSort(String[] fields, Object[] values, int[] opts, String sortField,
                                              boolean isAsc) throws Exception;

    List<ProcessTaskImpl> listAndSort(String sortField, boolean isAsc) throws Exception;

    /**
     * state is one of the ProcessConstant.TASK_STATE_ values, such as TASK_STATE_TO_CHECK or
     * TASK_STATE_SENT_BACK.
     */
    boolean updateState(long id, int state) throws Exception;

    boolean updateNote(long id, String note) throws Exception;

    /**
     * sonTaskId is the ids of the next steps joined by ProcessConstant.ID_DELIMITER, as
     * ProcessTaskImpl.moveOn builds it; its column holds at most DESCRIBE_LEN characters.
     */
    boolean updateSonTask(long id, String sonTaskId) throws Exception;

    boolean updateAlerted(long id, boolean isAlerted) throws Exception;
}

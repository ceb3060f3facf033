package com.fr.web.core.process.reportprocess.dao.provider;

import com.fr.web.core.process.reportprocess.ProcessNode;

import java.util.List;

/**
 * The nodes of the report processes.
 */
public interface ProcessNodeDaoProcessor extends FRProcessDaoProcessor<ProcessNode> {

    List<ProcessNode> listByFieldValue(String field, Object value) throws Exception;

    /**
     * Moves a node to another process; only that column is written.
     */
    boolean updateProcessId(long processNodeId, long newProcessId) throws Exception;
}

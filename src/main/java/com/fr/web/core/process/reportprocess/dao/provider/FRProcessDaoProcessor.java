package com.fr.web.core.process.reportprocess.dao.provider;

import java.util.List;

/**
 * Reads and writes the rows of one process table as objects of type K; a plug-in may stand in
 * for the platform database.
 */
public interface FRProcessDaoProcessor<K> {

    int layerIndex();

    K findByID(long id) throws Exception;

    long save(K object) throws Exception;

    boolean saveOrUpdate(K object) throws Exception;

    boolean update(K object) throws Exception;

    boolean delete(K object) throws Exception;

    boolean deleteByID(long id) throws Exception;

    List<K> findAll() throws Exception;
}

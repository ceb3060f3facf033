package com.fr.web.core.process.reportprocess;

import com.fr.base.platform.msg.Message;

/**
 * Stores one kind of process toast and keeps the message cache in step with its table.
 */
public interface SystemToastDeal {

    boolean save(Message toast) throws Exception;

    boolean delete(long id) throws Exception;

    boolean updateReaded(long id) throws Exception;

    boolean updateToasted(long id) throws Exception;

    boolean updateProcessed(long id) throws Exception;
}

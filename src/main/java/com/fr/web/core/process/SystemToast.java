package com.fr.web.core.process;

import com.fr.base.platform.msg.Message;

import java.util.Date;

/**
 * A message of the report process: it tells a user of a step of a task. Beside the message
 * columns it has the process ones (ProcessMessageDataAccessObject.messageFieldColumnMapper).
 */
public abstract class SystemToast extends Message {

    private static final long serialVersionUID = 6502716532960373207L;

    /**
     * The task step (ProcessTaskImpl) and the whole task (ProcessTask) the message is about.
     */
    private long taskId = -1;
    private long alltaskId = -1;
    /**
     * Whether the step has been dealt with; the deadline is the time it is due, or null.
     */
    private boolean processed;
    private Date deadLine;

    public SystemToast() {
    }

    public SystemToast(long taskId, long alltaskId, long sendTo, String from, String message) {
        this(taskId, alltaskId, sendTo, from, message, null);
    }

    public SystemToast(long taskId, long alltaskId, long sendTo, String from, String message, String url) {
        this(taskId, alltaskId, sendTo, from, message, url, null, false);
    }

    public SystemToast(long taskId, long alltaskId, long sendTo, String from, String message, String url,
                       Date deadLine, boolean processed) {
        super(sendTo, from, message, url);
        this.taskId = taskId;
        this.alltaskId = alltaskId;
        this.deadLine = deadLine;
        this.processed = processed;
    }
}

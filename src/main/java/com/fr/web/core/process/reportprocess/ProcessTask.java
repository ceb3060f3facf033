package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.io.Serializable;
import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * A task issued from a report process. Each issue starts its first node: one step
 * (ProcessTaskImpl) for each report of that node, to be filled by the report's operator.
 */
public class ProcessTask implements ProcessElement, Serializable {

    private static final long serialVersionUID = 7391482204876920465L;

    private long id = -1;
    private String name;
    private long processId = -1;
    private long creatorId = -1;
    private Date createTime = new Date();
    /**
     * Set once no more issues will come.
     */
    private boolean issueOver;
    /**
     * Whether a step may be sent back past the node before it.
     */
    private boolean leapfrogBack;

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTask.class,
            new Table("FR_REPORT_PROCESS_TASK"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper(ProcessConstant.ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)),
            new CommonFieldColumnMapper(ProcessConstant.NAME, Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), false),
            new CommonFieldColumnMapper("processId", Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN), false),
            new CommonFieldColumnMapper(ProcessConstant.CREATOR_ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN), false),
            new CommonFieldColumnMapper(ProcessConstant.CREATE_TIME, Types.TIMESTAMP, new ColumnSize(ProcessConstant.DATE_LEN), false),
            new CommonFieldColumnMapper("issueOver", Types.BOOLEAN, new ColumnSize(ProcessConstant.TINY_LEN), false),
            new CommonFieldColumnMapper("leapfrogBack", Types.BOOLEAN, new ColumnSize(ProcessConstant.TINY_LEN), true),
    }, (String[][]) null);

    public ProcessTask() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getProcessId() {
        return processId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public boolean isLeapfrogBack() {
        return leapfrogBack;
    }

    /**
     * Starts the process once more: a step to report for each report of its first node.
     */
    public void issue() throws Exception {
        ReportProcess process = ReportProcessDAO.getInstance().findByID(processId);
        ProcessNode first = process == null ? null : process.getNode(0);
        if (first == null) {
            throw new Exception("The process of task " + name + " has no node to start with.");
        }
        ReportControl[] controls = first.getReportControls();
        for (int i = 0; i < controls.length; i++) {
            ProcessTaskImplDAO.getInstance().save(new ProcessTaskImpl(this, 0, controls[i].toString(),
                    ProcessConstant.TASK_STATE_TO_REPORT, -1));
        }
    }

    /**
     * Marks that no more issues will come; a failure is logged.
     */
    public void makeIssueOver() {
        issueOver = true;
        try {
            ProcessTaskDAO.getInstance().updateIssueOver(id, true);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Removes the task with its steps and its coming issues.
     */
    public void clear() throws Exception {
        ProcessManager.cancelIssue(id);
        List<ProcessTaskImpl> steps = ProcessTaskImplDAO.getInstance().listByFieldValue(ProcessConstant.TASK_ID, id);
        for (ProcessTaskImpl step : steps) {
            ProcessTaskImplDAO.getInstance().deleteByID(step.getId());
        }
        ProcessTaskDAO.getInstance().deleteByID(id);
    }
}

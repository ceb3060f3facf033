package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One step of an issued task: one report of one node, waiting for its operator. A reported or
 * passed step hands the task on to the steps of the next node (its sons); a step sent back waits
 * again while the steps after it stop.
 */
public class ProcessTaskImpl implements ProcessElement, Serializable {

    private static final long serialVersionUID = -6087716945409587383L;

    private long id = -1;
    /**
     * The task (ProcessTask) this step belongs to, and its name.
     */
    private long taskId = -1;
    private String name;
    /**
     * The step that handed the task on to this one; -1 at the first node.
     */
    private long frTaskId = -1;
    private int nodeIndex;
    /**
     * The report of the step with its operator (ReportControl.toString()).
     */
    private String reportControl;
    private int state = ProcessConstant.TASK_STATE_NONE;
    private String note;
    /**
     * The ids of the steps this one handed the task on to, joined by ProcessConstant.ID_DELIMITER.
     */
    private String sonTaskId;
    private boolean alerted;
    private Date createTime = new Date();
    private transient ProcessTask task;

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTaskImpl.class,
            new Table("FR_PROCESS_TASK_IMPL"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper(ProcessConstant.ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)),
            new CommonFieldColumnMapper(ProcessConstant.TASK_ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN), false),
            new CommonFieldColumnMapper(ProcessConstant.NAME, Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true),
            new CommonFieldColumnMapper("frTaskId", Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN), true),
            new CommonFieldColumnMapper("nodeIndex", Types.INTEGER, new ColumnSize(ProcessConstant.INT_LEN), false),
            new CommonFieldColumnMapper("reportControl", Types.VARCHAR, new ColumnSize(ProcessConstant.DATA_LEN), false),
            new CommonFieldColumnMapper("state", Types.INTEGER, new ColumnSize(ProcessConstant.INT_LEN), false),
            new CommonFieldColumnMapper("note", Types.VARCHAR, new ColumnSize(ProcessConstant.DESCRIBE_LEN), true),
            new CommonFieldColumnMapper("sonTaskId", Types.VARCHAR, new ColumnSize(ProcessConstant.DESCRIBE_LEN), true),
            new CommonFieldColumnMapper("alerted", Types.BOOLEAN, new ColumnSize(ProcessConstant.TINY_LEN), false),
            new CommonFieldColumnMapper(ProcessConstant.CREATE_TIME, Types.TIMESTAMP, new ColumnSize(ProcessConstant.DATE_LEN), false),
    }, (String[][]) null);

    public ProcessTaskImpl() {
    }

    ProcessTaskImpl(ProcessTask task, int nodeIndex, String reportControl, int state, long frTaskId) {
        this.task = task;
        this.taskId = task.getId();
        this.name = task.getName();
        this.nodeIndex = nodeIndex;
        this.reportControl = reportControl;
        this.state = state;
        this.frTaskId = frTaskId;
    }

    public long getId() {
        return id;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    /**
     * The task, or null while it is not loaded.
     */
    public ProcessTask getTask() {
        return task;
    }

    public void setTask(ProcessTask task) {
        this.task = task;
    }

    ProcessTask task() throws Exception {
        if (task == null) {
            task = ProcessTaskDAO.getInstance().findByID(ProcessUtils.getTreatedTaskId(taskId));
        }
        if (task == null) {
            throw new Exception("The task of step " + id + " does not exist.");
        }
        return task;
    }

    /**
     * Fails unless the step waits to be handled and the user is one of its operator.
     */
    public void checkValidBeforeMove(long userId) throws Exception {
        if (state != ProcessConstant.TASK_STATE_TO_REPORT && state != ProcessConstant.TASK_STATE_TO_CHECK
                && state != ProcessConstant.TASK_STATE_SENT_BACK) {
            throw new Exception("The task step " + id + " is not waiting to be handled.");
        }
        if (!new ReportControl(reportControl).isUnderTakeBy(userId)) {
            throw new Exception("The user " + userId + " is not an operator of task step " + id + ".");
        }
    }

    /**
     * The operator of a step of the first node reports its report.
     *
     * @param nextNode the node to hand the task on to, -1 for the next one
     */
    public void taskReport(long userId, String reportPath, int nextNode) throws Exception {
        checkHandle(userId, reportPath);
        if (nodeIndex != 0) {
            throw new Exception("The task step " + id + " is to be checked, not reported.");
        }
        moveOn(nextNode);
    }

    /**
     * The operator of a step after the first node passes its report.
     *
     * @param nextNode the node to hand the task on to, -1 for the next one
     */
    public void taskPass(long userId, String reportPath, int nextNode) throws Exception {
        checkHandle(userId, reportPath);
        if (nodeIndex == 0) {
            throw new Exception("The task step " + id + " is to be reported, not passed.");
        }
        moveOn(nextNode);
    }

    /**
     * Sends the task back to an earlier step, which waits again; the steps after that one stop.
     *
     * @param backTarget   the node to send back to, null for the node before; one further back
     *                     only when the task allows leapfrogBack
     * @param backNodeItem the id of the step to send back to, or null for this step's own
     *                     forerunner at backTarget
     */
    public void taskBack(long userId, String reportPath, String backTarget, String backNodeItem) throws Exception {
        checkHandle(userId, reportPath);
        ProcessTaskImpl target;
        if (backNodeItem != null) {
            target = ProcessTaskImplDAO.getInstance().findByID(ProcessUtils.getIdFromStr(backNodeItem));
        } else {
            int index = backTarget == null ? nodeIndex - 1 : (int) ProcessUtils.getIdFromStr(backTarget);
            target = this;
            while (target != null && target.nodeIndex > index) {
                target = target.frTaskId < 0 ? null : ProcessTaskImplDAO.getInstance().findByID(target.frTaskId);
            }
        }
        if (target == null || target.taskId != taskId || target.nodeIndex >= nodeIndex) {
            throw new Exception("The task step " + id + " has no such earlier step to send back to.");
        }
        if (target.nodeIndex < nodeIndex - 1 && !task().isLeapfrogBack()) {
            throw new Exception("The task " + name + " sends back only to the node before.");
        }
        target.stopSons();
        target.changeState(ProcessConstant.TASK_STATE_SENT_BACK);
    }

    private void checkHandle(long userId, String reportPath) throws Exception {
        checkValidBeforeMove(userId);
        String path = new ReportControl(reportControl).getReportPath();
        if (reportPath == null || path == null || !trimSlash(reportPath).equals(trimSlash(path))) {
            throw new Exception("The report " + reportPath + " is not the one of task step " + id + ".");
        }
    }

    private static String trimSlash(String path) {
        return path.replace('\\', '/').replaceFirst("^/+", "");
    }

    /**
     * Passes this step and wakes the steps of the next node: the ones it handed on to before a
     * send back, or new ones for each report of that node. Past the last node the task is done.
     */
    private void moveOn(int nextNode) throws Exception {
        int next = nextNode < 0 ? nodeIndex + 1 : nextNode;
        if (next <= nodeIndex) {
            throw new Exception("The task step " + id + " moves on only to a later node.");
        }
        ReportProcess process = ReportProcessDAO.getInstance().findByID(task().getProcessId());
        if (process == null) {
            throw new Exception("The process of task " + name + " does not exist.");
        }
        changeState(ProcessConstant.TASK_STATE_PASSED);
        ProcessNode node = process.getNode(next);
        if (node == null) {
            return;
        }
        List<ProcessTaskImpl> sons = sons();
        if (!sons.isEmpty() && sons.get(0).nodeIndex == next) {
            for (ProcessTaskImpl son : sons) {
                son.changeState(ProcessConstant.TASK_STATE_TO_CHECK);
            }
            return;
        }
        StringBuilder ids = new StringBuilder();
        ReportControl[] controls = node.getReportControls();
        for (int i = 0; i < controls.length; i++) {
            ProcessTaskImpl son = new ProcessTaskImpl(task(), next, controls[i].toString(),
                    ProcessConstant.TASK_STATE_TO_CHECK, id);
            ProcessTaskImplDAO.getInstance().save(son);
            if (ids.length() > 0) {
                ids.append(ProcessConstant.ID_DELIMITER);
            }
            ids.append(son.getId());
        }
        sonTaskId = ids.toString();
        ProcessTaskImplDAO.getInstance().updateSonTask(id, sonTaskId);
    }

    private List<ProcessTaskImpl> sons() throws Exception {
        List<ProcessTaskImpl> result = new ArrayList<ProcessTaskImpl>();
        if (sonTaskId == null || sonTaskId.length() == 0) {
            return result;
        }
        String[] ids = sonTaskId.split(ProcessConstant.ID_DELIMITER);
        for (int i = 0; i < ids.length; i++) {
            ProcessTaskImpl son = ProcessTaskImplDAO.getInstance().findByID(ProcessUtils.getIdFromStr(ids[i]));
            if (son != null) {
                result.add(son);
            }
        }
        return result;
    }

    private void stopSons() throws Exception {
        for (ProcessTaskImpl son : sons()) {
            son.changeState(ProcessConstant.TASK_STATE_NONE);
            son.stopSons();
        }
    }

    private void changeState(int state) throws Exception {
        this.state = state;
        ProcessTaskImplDAO.getInstance().updateState(id, state);
    }
}

package com.fr.schedule.util;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduleResultFile;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the scheduler: its data in the platform database and its results in the work
 * folder, schedule/&lt;task id&gt;/&lt;fire time in ms&gt;/&lt;user name&gt;/.
 */
public class ScheduleUtils {

    private ScheduleUtils() {
    }

    /**
     * A session over the scheduler's mapped classes (ScheduleDAOProperties).
     */
    public static DataAccessObjectSession createSession() {
        return DatabaseManagerFactory.createJDBCDAOManager(ScheduleDAOProperties.getInstance()).startSession();
    }

    /**
     * Throws unless the signed-in user may manage the scheduler (module 16).
     */
    public static void checkPrivilege(HttpServletRequest request) throws NoPrivilegeException {
        if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(request), 16L)) {
            throw new NoPrivilegeException();
        }
    }

    private static ObjectTableMapper mapper(Class clazz) {
        for (ObjectTableMapper mapper : ScheduleDAOProperties.getInstance().getAllObjTableMappers()) {
            if (mapper.getObjectClass() == clazz) {
                return mapper;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " is not mapped");
    }

    /**
     * A new object of the mapped class with the mapped fields that the JSON object holds; the id
     * is left out.
     */
    public static <T> T fromJSON(Class<T> clazz, JSONObject jo) {
        ObjectTableMapper mapper = mapper(clazz);
        Object object = mapper.newInstance();
        for (FieldColumnMapper field : mapper.getFieldColumnMappers()) {
            if (!field.isPrimaryKey() && jo.has(field.getFieldName())) {
                mapper.setFieldValue(object, field, jo.get(field.getFieldName()));
            }
        }
        return clazz.cast(object);
    }

    /**
     * The mapped fields of the object.
     */
    public static JSONObject toJSON(Object object) {
        ObjectTableMapper mapper = mapper(object.getClass());
        JSONObject jo = JSONObject.create();
        for (FieldColumnMapper field : mapper.getFieldColumnMappers()) {
            jo.put(field.getFieldName(), mapper.getFieldValue(object, field));
        }
        return jo;
    }

    public static String getCurrentUserName(HttpServletRequest request) throws Exception {
        return UserControl.getInstance().getUser(ServiceUtils.getCurrentUserID(request)).getUsername();
    }

    /**
     * The task of that name, or null.
     */
    public static ScheduleTask findTask(String taskName) {
        List<ScheduleTask> tasks = createSession().listByFieldValue(ScheduleTask.class, "taskName", taskName, 1);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * The task of the request's "id"; null, after answering 404, when there is none.
     */
    public static ScheduleTask findTask(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ScheduleTask task = createSession().load(ScheduleTask.class, Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id")));
        if (task == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        return task;
    }

    public static boolean hasTask(String linkName) {
        return findTask(linkName) != null;
    }

    /**
     * The folder of the task's results.
     */
    public static File getTaskFolder(long taskId) {
        return new File(new File(FRContext.getCommonOperator().getWebRootPath(), "schedule"), String.valueOf(taskId));
    }

    /**
     * The results of the named task that belong to the user.
     */
    public static ScheduleResultFile getResultPath(HttpServletRequest request, String linkName, String userName) {
        return new ScheduleResultFile(getTaskFolder(findTask(linkName).getId()), userName);
    }

    /**
     * Of the user's result folders, the one of the run named by currentRes or else by fireTime
     * (the fire time in ms); the latest when neither names one of them.
     */
    public static File getCurrentShowResFile(String userName, String currentRes, String fireTime, String linkName, File[] resultFiles) {
        String wanted = StringUtils.isNotBlank(currentRes) ? currentRes : fireTime;
        for (File file : resultFiles) {
            if (file.getParentFile().getName().equals(wanted)) {
                return file;
            }
        }
        return resultFiles[resultFiles.length - 1];
    }
}

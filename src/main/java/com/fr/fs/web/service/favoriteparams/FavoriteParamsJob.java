/*
 * Runs a daily maintenance job over saved parameter groups. Once the servlet starts, a timer first
 * removes execution records and favourites whose template id no longer belongs to any .cpt or .frm
 * file under "reportlets". It then reads the last DURING days of execution records from
 * FR_PHISTRECORD and groups them by template id and user name. For each pair, it recommends up to
 * two parameter groups that were run more than MIN_COUNT times and are not saved yet. Parameter
 * groups are compared by their JSON content, and array order is ignored.
 */
package com.fr.fs.web.service.favoriteparams;

import com.fr.base.FRContext;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.file.filetree.FileNode;
import com.fr.form.main.FormIO;
import com.fr.fs.base.entity.FavoriteParams;
import com.fr.fs.dao.FavoriteParamsDao;
import com.fr.fs.web.service.loginsession.FROptional;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.main.impl.WorkBook;
import com.fr.record.DBRecordXManager;
import com.fr.record.ParamsExeRecord;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FavoriteParamsJob {
    /**
     * Created in start and cancelled when the servlet stops; onServletStop assumes start has
     * already assigned it.
     */
    private static Timer timer;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, so the job runs once a day.
     */
    private static final long PERIOD = 24 * 60 * 60 * 1000;
    /**
     * A group needs strictly more than this many runs, i.e. at least 8, to be recommended.
     */
    private static final int MIN_COUNT = 7;
    /**
     * Width in days of the window that getSelect reads back from the current time.
     */
    private static final int DURING = 7;
    /**
     * Once a user's template holds this many groups, no recommendation is added.
     */
    private static final int MAX_PARAMS_TEMPLATE_SIZE = 9;
    private static FavoriteParamsJob instance = null;

    static {
        // The listener registers when the class is first loaded, so the timer only starts if the
        // class has been loaded before the servlet starts.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            public void onServletStart() {
                FavoriteParamsJob.start();
            }

            public void onServletStop() {
                timer.cancel();
            }
        });
    }

    public static FavoriteParamsJob init() {
        if (instance == null) {
            instance = new FavoriteParamsJob();
        }
        return instance;
    }

    private FavoriteParamsJob() {
    }

    private static void start() {
        try {
            timer = new Timer();
            // Both steps run in one task, in order, so stale records are removed before counting;
            // an exception is logged and does not cancel later runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        FavoriteParamsJob.clearDatabaseData();
                        FavoriteParamsJob.generateFavoriteParamsJob();
                    } catch (Exception ex) {
                        FRContext.getLogger().error(ex.getMessage(), ex);
                    }
                }
            }, getStartTime(), PERIOD);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

    }

    /**
     * 删除已经删除的模板的参数执行记录和收藏记录
     *
     */
    private static void clearDatabaseData() throws Exception {
        // Recurses through the whole template tree and reads each template, so the cost grows with
        // the number of template files.
        Set<String> allFileTemplateId = getAllFileTemplateId("reportlets");
        //  删除参数执行记录数据
        clearParamExeRecord(allFileTemplateId);
        //  删除模板删除后没有被删除的收藏记录
        clearParamTemplate(allFileTemplateId);
    }

    /**
     * Favourites with an empty template id are kept; a failed delete is logged and the loop moves
     * on to the next record.
     */
    private static void clearParamTemplate(Set<String> templateIds) throws Exception {
        for (FavoriteParams favoriteParams : FavoriteParamsDao.getInstance().findAll()) {
            String templateid = favoriteParams.getTemplateid();
            if (StringUtils.isNotEmpty(templateid) && !templateIds.contains(templateid)) {
                try {
                    FavoriteParamsDao.getInstance().deleteByTemplateID(templateid);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Builds one Where condition on TEMPLATEID per id that still exists, then deletes the
     * FR_PHISTRECORD rows that Where selects; any failure is logged and the connection is always
     * closed.
     */
    private static void clearParamExeRecord(Set<String> templateIds) {
        Connection connection = null;
        try {
            connection = DBRecordXManager.getDB().createConnection();
            Dialect dialect = DialectFactory.generateDialect(connection);
            Where where = new Where();
            for (String templateId : templateIds) {
                where.addColumn(ParamsExeRecord.Columns.TEMPLATEID.getName(), ParamsExeRecord.Columns.TEMPLATEID.getType(), 1, templateId);
            }
            Delete del = new Delete(new Table("FR_PHISTRECORD"), where, dialect);
            del.execute(connection);
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        } finally {
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns template ids of every file below path, recursing into directories. If listing fails,
     * it logs and treats the directory as empty. A file whose id cannot be read contributes "".
     */
    private static Set<String> getAllFileTemplateId(String path) {
        FileNode[] fns = new FileNode[0];
        Set<String> templateIds = new HashSet<String>();
        try {
            fns = FileNode.list(path);
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
        for (FileNode fileNode : fns) {
            if (fileNode.isDirectory()) {
                templateIds.addAll(getAllFileTemplateId(fileNode.getEnvPath()));
            } else {
                FROptional<String> templateId = readTemplateId(fileNode);
                templateIds.add(templateId.orElse(""));
            }
        }
        return templateIds;
    }

    /**
     * Only .cpt and .frm files are read; any other file, or any exception while reading, yields an
     * empty result.
     */
    private static FROptional<String> readTemplateId(FileNode fileNode) {
        try {
            if (fileNode.getName().endsWith(".cpt")) {
                // The readers take paths relative to "reportlets", so that prefix is stripped from
                // the environment path.
                WorkBook workBook = (WorkBook) TemplateWorkBookIO.readTemplateWorkBook(fileNode.getEnvPath().substring("reportlets".length()));
                return FROptional.ofNullable(((TemplateIdAttrMark) workBook.getAttrMark("TemplateIdAttMark")).getTemplateId());
            } else if (fileNode.getName().endsWith(".frm")) {
                return FROptional.ofNullable(((TemplateIdAttrMark) FormIO.readForm(fileNode.getEnvPath().substring("reportlets".length())).getAttrMark("TemplateIdAttMark")).getTemplateId());
            }
        } catch (Exception e) {
            return FROptional.empty();
        }
        return FROptional.empty();
    }

    /**
     * Returns today at 00:01:00, or tomorrow at 00:01:00 if that time has already passed. For
     * example, a start at 10:00 schedules the first run for the next day at 00:01.
     */
    private static Date getStartTime() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        today.set(Calendar.SECOND, 0);
        Date time = today.getTime();
        if (time.before(new Date())) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.setTime(time);
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            time = tomorrow.getTime();
        }
        return time;
    }

    /**
     * Returns the stored record, or a new unsaved one holding an empty array when none exists or
     * its tpgroup decodes to null.
     */
    private static FavoriteParams initFavoriteParams(ParamsExeRecordKey key) throws Exception {
        FavoriteParams favoriteParams = FavoriteParamsDao.getInstance().findByTemplateIdAndUsername(key.templateID, key.username);
        if (favoriteParams == null || JSONUtils.jsonDecode(favoriteParams.getTpgroup()) == null) {
            favoriteParams = new FavoriteParams(key.templateID, key.username, JSONArray.create().toString());
        }

        return favoriteParams;
    }


    /**
     * A failure on one template/user pair is logged and does not stop the remaining pairs.
     */
    private static void generateFavoriteParamsJob() {
        Map<ParamsExeRecordKey, List<String>> result = getLast7Days();
        for (Map.Entry<ParamsExeRecordKey, List<String>> paramsExeRecordKeyListEntry : result.entrySet()) {
            try {
                dealTemplateExeRecords(paramsExeRecordKeyListEntry);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Counts the groups already marked as recommended ("type" true) and fills up to two. For
     * example, with one recommended group and two candidates, only the first candidate is added.
     * The record is saved whenever fewer than two were recommended, even if nothing was added.
     */
    private static void dealTemplateExeRecords(Map.Entry<ParamsExeRecordKey, List<String>> paramsExeRecordKeyListEntry) throws Exception {
        FavoriteParams favoriteParams = initFavoriteParams(paramsExeRecordKeyListEntry.getKey());
        JSONArray jsonArray = (JSONArray) JSONUtils.jsonDecode(favoriteParams.getTpgroup());
        int recommendedCount = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            recommendedCount += ((JSONObject) jsonArray.get(i)).getBoolean("type") ? 1 : 0;
        }
        if (recommendedCount < 2) {
            List<String> top2List = findTop2(paramsExeRecordKeyListEntry.getValue(), jsonArray);
            for (int topIndex = 0; topIndex < Math.min(2 - recommendedCount, top2List.size()); topIndex++) {
                // The name is generated again on every pass, and jsonArray already holds the
                // previous addition, so two additions get consecutive numbers.
                jsonArray.put(JSONObject.create().put("name", generateTemplateName(jsonArray)).put("type", true).put("data", JSONUtils.jsonDecode(top2List.get(topIndex))));
                favoriteParams.setTpgroup(jsonArray.toString());
            }
            FavoriteParamsDao.getInstance().saveOrUpdate(favoriteParams);
        }
    }

    /**
     * Returns the prefix plus one more than the largest numeric suffix among names that start with
     * it. For example, "P1", "P3" and "Px" give maxIndex 3, so the result is "P4". With no
     * numbered names, the result is the prefix plus 1.
     */
    private static String generateTemplateName(JSONArray jsonArray) throws JSONException {
        int maxIndex = 0;
        String nameTail = "";
        String prefix = Inter.getLocText("FS-System-Param_Template_Recommend");
        for (int i = 0; i < jsonArray.length(); i++) {
            String name = ((JSONObject) jsonArray.get(i)).getString("name");
            if (name.startsWith(prefix)) {
                nameTail = name.substring(name.indexOf(prefix) + prefix.length());
                Integer index = toInteger(nameTail);
                if (index != null) {
                    maxIndex = maxIndex < index ? index : maxIndex;
                }
            }
        }
        return prefix + (maxIndex + 1);
    }

    /**
     * Returns null for a suffix that is not a plain integer, so generateTemplateName skips it.
     */
    private static Integer toInteger(String nameTail) {
        try {
            return Integer.parseInt(nameTail);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The groups, at most two, run more than MIN_COUNT times in value and not yet among the
     * original groups, the most run first.
     */
    private static List<String> findTop2(List<String> value, JSONArray originArray) throws JSONException {
        //  获取原始组
        List<String> originGroup = new ArrayList<String>();
        // Holds the "data" strings of the saved groups, used both to exclude candidates and to
        // enforce the size cap.
        for (int i = 0; i < originArray.length(); i++) {
            originGroup.add(((JSONObject) originArray.get(i)).getString("data"));
        }
        Map<String, Integer> recCounter = new HashMap<String, Integer>();
        // Counts runs per distinct JSON content under the first spelling seen, so "{a:1,b:2}" and
        // "{b:2,a:1}" count together. A string that does not decode to a JSON object is never
        // found again, so its count stays at 1.
        for (String paramsString : value) {
            FROptional<String> isExist = JSONComparators.findJSONObject(recCounter.keySet(), paramsString);
            recCounter.put(isExist.orElse(paramsString), (isExist.isPresent() ? recCounter.get(isExist.get()) : 0) + 1);
        }
        // Both places start empty: the null key, run 0 times, which never qualifies.
        recCounter.put(null, 0);
        String firstTemplate = null;
        String secondTemplate = null;
        for (Map.Entry<String, Integer> entry : recCounter.entrySet()) {
            // An entry replaces the first place only if its count beats the first place's count;
            // otherwise, if it beats the second place and differs from the first, it takes the
            // second place.
            if (entry.getValue() > MIN_COUNT && !JSONComparators.containsJSONObject(originGroup, entry.getKey()) && entry.getValue() > recCounter.get(secondTemplate)) {
                if (entry.getValue() > recCounter.get(firstTemplate)) {
                    secondTemplate = firstTemplate;
                    firstTemplate = entry.getKey();
                } else if (!ComparatorUtils.equals(entry.getKey(), firstTemplate)) {
                    secondTemplate = entry.getKey();
                }
            }
        }
        List<String> resultList = new ArrayList<String>();
        // Example: with 8 saved groups, the first pick brings the total to 9, so the second pick
        // is then refused by the same size check.
        if (originGroup.size() < MAX_PARAMS_TEMPLATE_SIZE && recCounter.get(firstTemplate) > MIN_COUNT && !JSONComparators.containsJSONObject(originGroup, firstTemplate)) {
            resultList.add(firstTemplate);
            // Adding the first pick here counts it toward MAX_PARAMS_TEMPLATE_SIZE.
            originGroup.add(firstTemplate);
        }
        if (originGroup.size() < MAX_PARAMS_TEMPLATE_SIZE && recCounter.get(secondTemplate) > MIN_COUNT && !JSONComparators.containsJSONObject(originGroup, secondTemplate)){
            resultList.add(secondTemplate);
        }

        return resultList;
    }

    /**
     * Collects every execution record in the window, decoding pgroup, then groups the pgroup
     * strings by template id and user name. On a query failure, it logs and groups only the rows
     * read so far, which may be none.
     */
    private static Map<ParamsExeRecordKey, List<String>> getLast7Days() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection connection = null;
        List<ParamsExeRecord> exeRecordList = new ArrayList<ParamsExeRecord>();
        try {
            connection = DBRecordXManager.getDB().createConnection();
            Select select = getSelect(connection);
            ps = select.createPreparedStatement(connection);
            rs = ps.executeQuery();
            while (rs.next()) {
                ParamsExeRecord exeRecord = new ParamsExeRecord(rs.getString(ParamsExeRecord.Columns.TEMPLATEID.getName()),
                        rs.getString(ParamsExeRecord.Columns.USERNAME.getName()),
                        CodeUtils.cjkDecode(rs.getString(ParamsExeRecord.Columns.PGROUP.getName())));
                exeRecordList.add(exeRecord);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(connection);
        }
        Map<ParamsExeRecordKey, List<String>> result = new HashMap<ParamsExeRecordKey, List<String>>();

        for (ParamsExeRecord exeRecord : exeRecordList) {
            ParamsExeRecordKey key = new ParamsExeRecordKey(exeRecord.getTemplateId(), exeRecord.getUsername());
            if (result.containsKey(key)) {
                result.get(key).add(exeRecord.getPgroup());
            } else {
                List<String> pgs = new ArrayList<String>();
                pgs.add(exeRecord.getPgroup());
                result.put(key, pgs);
            }
        }
        return result;
    }


    /**
     * The cutoff is now minus DURING days; for example, a run at 00:01 on the 10th compares
     * logtime with 00:01 on the 3rd. On failure, it logs and returns null, and the caller's query
     * then fails inside its own catch.
     */
    private static Select getSelect(Connection connection) {
        Select select = null;
        try {
            Calendar cutoff = Calendar.getInstance();
            cutoff.add(Calendar.DAY_OF_MONTH, -DURING);
            Where where = new Where();
            where.addColumn("logtime", Types.TIMESTAMP, 3, cutoff.getTime());
            Dialect dialect = DialectFactory.generateDialect(connection);
            select = new Select(new Table("FR_PHISTRECORD"), where, dialect);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return select;
    }

    /**
     * Map key pairing a template id with a user name; either field may be null.
     */
    private static class ParamsExeRecordKey {
        public String templateID;

        public String username;

        public ParamsExeRecordKey(String templateID, String username) {
            this.templateID = templateID;
            this.username = username;
        }

        /**
         * Two keys are equal when both fields match, with null matching only null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ParamsExeRecordKey key = (ParamsExeRecordKey) o;

            if (!ComparatorUtils.equals(templateID, key.templateID)) return false;
            return ComparatorUtils.equals(username, key.username);

        }

        /**
         * Consistent with equals: a null field contributes 0, so two keys with both fields null
         * hash alike.
         */
        @Override
        public int hashCode() {
            int result = templateID != null ? templateID.hashCode() : 0;
            result = 31 * result + (username != null ? username.hashCode() : 0);
            return result;
        }
    }

    /**
     * 按JSON内容比较参数组，数组比较时不考虑元素顺序。
     */
    private static class JSONComparators {
        /**
         * Recurses into objects and arrays by content; any other pair of values falls back to
         * ComparatorUtils.equals.
         */
        public static boolean equals(Object o, Object o1) {
            if (o instanceof JSONObject && o1 instanceof JSONObject) {
                return equals((JSONObject) o, (JSONObject) o1);
            } else if (o instanceof JSONArray && o1 instanceof JSONArray) {
                return equals((JSONArray) o, (JSONArray) o1);
            } else {
                return ComparatorUtils.equals(o, o1);
            }
        }

        public static boolean containsJSONObject(Collection<String> collection, String s) {
            return findJSONObject(collection, s).isPresent();
        }

        /**
         * Returns the element of collection that has the same JSON content as s, in its stored
         * spelling. It is empty when s does not decode to a JSON object or when nothing matches.
         */
        public static FROptional<String> findJSONObject(Collection<String> collection, String s) {
            FROptional<JSONObject> source = toJSONObject(s);
            if (source.isPresent()) {
                for (String in : collection) {
                    FROptional<JSONObject> target = toJSONObject(in);
                    if (target.isPresent() && equals(target.get(), source.get())) {
                        return FROptional.of(in);
                    }
                }
            }
            return FROptional.empty();
        }

        /**
         * With equal key counts, checking every source key against target.opt(key) is enough to
         * show the key sets match.
         */
        private static boolean equals(JSONObject source, JSONObject target) {
            if (source.length() != target.length()) {
                return false;
            }
            Iterator<String> sourceKeys = source.keys();
            while (sourceKeys.hasNext()) {
                String key = sourceKeys.next();
                if (!(equals(source.opt(key), target.opt(key)))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Arrays of equal length match when each contains all of the other's elements, so [1,2]
         * equals [2,1].
         */
        private static boolean equals(JSONArray source, JSONArray target) {
            if (source.length() != target.length()) {
                return false;
            }
            List<Object> sourceList = source.toUnmodifiableList();
            List<Object> targetList = target.toUnmodifiableList();
            return listContainsAll(sourceList, targetList) && listContainsAll(targetList, sourceList);
        }

        /**
         * True when every element of sourceList has some content-equal element in targetList; the
         * scan for each element stops at its first match.
         */
        private static boolean listContainsAll(List sourceList, List targetList) {
            for (Object sourceObject : sourceList) {
                boolean found = false;
                //  查找待查找的是否在目标之中
                for (int i = 0; i < targetList.size() && !found; i++) {
                    found = equals(sourceObject, targetList.get(i));
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Empty when decoding throws JSONException or yields null.
         */
        private static FROptional<JSONObject> toJSONObject(String s) {
            try {
                return FROptional.ofNullable((JSONObject) JSONUtils.jsonDecode(s));
            } catch (JSONException e) {
                return FROptional.empty();
            }
        }
    }
}

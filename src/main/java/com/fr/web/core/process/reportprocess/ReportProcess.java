/*
 * Models a report process: a named, ordered chain of process nodes stored in the FR_REPORT_PROCESS
 * table through TABLE_MAPPER. The node order lives only in the nodesId string. getNodesArr splits
 * that string, and getNode, initNodes, getAllRelatedUsers, clear and isStraightLineProcess turn
 * the pieces into ids with ProcessUtils.getIdFromStr and fetch or delete nodes through
 * ProcessNodeDAO. The nodes list is filled only by initNodes, which createDetailedJSONObject calls
 * when the list is null or empty. Class initialization runs two license checks before TABLE_MAPPER
 * is assigned, so a failed check leaves the class unusable.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
* 报表流程
* */
public class ReportProcess implements ProcessElement, Serializable {
    /**
     * A stored report process. Its node list is persisted only as the id string in
     * nodesId. The nodes list is a cache filled from that string.
     */
    private static final long serialVersionUID = -3997644258797825210L;

    /**
     * Stays -1 until setId assigns a stored row's id; clear deletes and looks up tasks with
     * whatever value is here.
     */
    private long id = -1;//流程ID
    private String name;//流程名称
    private long creatorId;//流程创建者
    private Date createTime;//创建时间
    private String describe;//报表流程描述
    private List nodes = null;//流程节点
    /**
     * Ordered node ids joined by ProcessConstant.ID_DELIMITER; this string alone decides node
     * order and node count.
     */
    private String nodesId;
    public static final ObjectTableMapper TABLE_MAPPER;
    public static final String NODES_ID = "nodesId";


    public ReportProcess() {
    }

    /**
     * createTime is stamped with the current time here, while id keeps -1 until setId is called.
     */
    public ReportProcess(String name, long creatorId, String nodesId, String describe){
        this.name = name;
        this.creatorId = creatorId;
        this.nodesId = nodesId;
        this.describe = describe;
        this.createTime = new Date();
    }
    /**
     * Only name, describe and nodesId are read, so id, creatorId and createTime keep their
     * defaults.
     */
    public ReportProcess(JSONObject jsonObject){
        this.parseJSON(jsonObject);
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }


    public String getNodesId(){
        return this.nodesId;
    }

    public void setNodesId(String nodesId) {
        this.nodesId = nodesId;
    }

    /**
     * A null nodesId gives an empty array. String.split treats the delimiter as a regular
     * expression and drops trailing empty pieces.
     */
    public String[] getNodesArr(){
        if(nodesId==null){
           return new String[0];
        }
        return this.nodesId.split(ProcessConstant.ID_DELIMITER);
    }

    /**
     * Counts the pieces of nodesId rather than loaded nodes, so it needs no database access.
     */
    public int getNodeCount(){
        return getNodesArr().length;
    }

    /**
     * Without a cache, each call fetches the node at position i from ProcessNodeDAO and does not
     * store it. A negative or too-large index, or a lookup that throws, yields null. With a cache,
     * the list is indexed directly. Example: if nodesId splits into three ids and i is 3, null is
     * returned without a lookup.
     */
    public ProcessNode getNode(int i) {
        if(i<0){
            return null;
        }
        if(nodes == null){
            String[] ids = getNodesArr();
            if(i >= ids.length){
                return null;
            }
            long id = ProcessUtils.getIdFromStr(ids[i]);
            try{
               return ProcessNodeDAO.getInstance().findByID(id);
            }catch(Exception ex){
            	return null;
            }
        }else{
            if(i < nodes.size()){
            	return (ProcessNode)nodes.get(i);
            }
        }
        return null;
    }
    /**
     * Summary fields only. The creator name and department are looked up from creatorId on every
     * call, and createTime is left out when it is null.
     */
    public JSONObject createJSONObject() throws JSONException {

        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("creatorName", ProcessUtils.getUserName(creatorId));
        jo.put("department", ProcessUtils.getUserDepartmentName(creatorId));
        jo.put("creatorId", creatorId);
        if (createTime != null) {
            jo.put("createTime", DateUtils.getDate2Str(ProcessConstant.DF1, createTime));
        }
        jo.put("describe", describe);
        return jo;
    }

    /**
     * Adds a nodes array with each node's own JSON in nodesId order, filling the cache first when
     * it is null or empty. Exceptions from node serialization reach the caller.
     */
    public JSONObject createDetailedJSONObject() throws Exception{
        JSONObject jo = this.createJSONObject();
        JSONArray nodesArr = new JSONArray();
        if(nodes == null || nodes.isEmpty()){//如果出现没初始化的情况，则初始化一下
            initNodes();
        }
        for(int i=0; i<nodes.size(); i++) {
            ProcessNode node = (ProcessNode)nodes.get(i);
            nodesArr.put(node.createJSONObject());
        }
        jo.put("nodes", nodesArr);
        return jo;
    }

    /**
     * Overwrites a field only when its key is present, so a partial object updates just those
     * fields.
     */
    public void parseJSON(JSONObject jsonObject) {
        if (jsonObject.has("name")) {
            this.name = jsonObject.optString("name");
        }
        if (jsonObject.has("describe")) {
            this.describe = jsonObject.optString("describe");
        }
        if (jsonObject.has("nodesId")) {
            this.nodesId = jsonObject.optString("nodesId");
        }
    }

    /**
     * Concatenates each node's related user ids in node order and does not remove duplicates. If a
     * lookup or node call throws, the error is logged and the ids gathered so far are returned.
     */
    public long[] getAllRelatedUsers() {
        String[] ids = getNodesArr();
        long[] result = new long[0];
        try{
            for(int i=0; i<ids.length; i++){
                long id = ProcessUtils.getIdFromStr(ids[i]);
                ProcessNode node = ProcessNodeDAO.getInstance().findByID(id);
                long[] ret = node.getAllRelatedUsers();
                result = ArrayUtils.addAll(result, ret);
            }
        }catch(Exception ex){
            FRContext.getLogger().error(ex.getMessage(), ex);
        }

        return result;
    }

    /**
     * Always replaces the cache with a fresh list. A lookup that throws is logged and stops the
     * loop, leaving only the nodes fetched before it.
     */
    private void  initNodes() {
        this.nodes = new ArrayList();
        try {
            String[] ids = getNodesArr();
            for (int i = 0; i < ids.length; i++) {
                long id = ProcessUtils.getIdFromStr(ids[i]);
                nodes.add(ProcessNodeDAO.getInstance().findByID(id));
            }
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }

    /**
     * Deletes the process row, then each node listed in nodesId, then clears every task whose
     * processId matches. Each stage catches and logs its own errors, and each node deletion is
     * caught separately, so one failure does not stop the later deletions.
     */
    public void clear(){
        try{
            ReportProcessDAO.getInstance().deleteByID(id);
        }catch(Exception ex){
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
        String[] ids = getNodesArr();
        for(int i=0; i<ids.length; i++){
            long nodeid = ProcessUtils.getIdFromStr(ids[i]);
            try {
                ProcessNodeDAO.getInstance().deleteByID(nodeid);
            }catch(Exception ex){
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
        //删除相关
        try{
            List<ProcessTask> tasks = ProcessTaskDAO.getInstance().listByFieldValue("processId", id);
            for(ProcessTask task : tasks){
                task.clear();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 克隆对象
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

    
    /**
     * True only when there are at least three nodes and, for each node, the first entry of its
     * reportControl JSON array builds a ReportControl whose operator has at most one id. Example:
     * three nodes with one operator id each give true; a second node with two ids returns false at
     * once. DAO and JSON errors reach the caller.
     */
    public boolean isStraightLineProcess() throws Exception {
    	String[] ids = getNodesArr();
        if(ids.length<3){
            return false;
        }
        for(int j=0; j<ids.length; j++){
        	ProcessNode node = ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(ids[j]));
        	String controlString = node.getReportControl();
        	JSONArray rcArr = new JSONArray(controlString);
        	int operatorCount = new ReportControl(rcArr.getString(0)).getOperator().getIds().length;
        	if (operatorCount>1)
        	   return false;
        }
        return true;
    }

    /**
     * Recursive square-and-multiply: an even exponent squares the base and halves the exponent,
     * and an odd one peels off one factor. Example: modPow(3, 4, 5) moves to base 4 with exponent
     * 2, then to base 1 with exponent 1, and returns 1, which equals 81 mod 5. Java's % keeps the
     * sign, so a negative base can give a negative result.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base %= modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return base;
        if (exponent % 2 == 0) {
            return modPow(base * base % modulus, exponent / 2, modulus)
                    % modulus;
        } else if (exponent % 2 == 1) {
            return base * modPow(base, exponent - 1, modulus) % modulus;
        } else {
            return 0;
        }
    }

    /**
     * Accepts only a license whose runtime class is exactly one of the two classes loaded by name.
     * If loading fails, that class stays null and its comparison cannot match. Next, modPow of the
     * license signature with the fixed exponent and modulus must equal the current epoch seconds
     * modulo 20000000; otherwise a RuntimeException is thrown.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> classOfFineLicense = null;
        Class<?> classOfTrailLicense = null;
        try {
            classOfFineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            classOfTrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() == classOfFineLicense) {
            // do nothing
        } else if (license.getClass() == classOfTrailLicense) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);

        final long timeCode = System.currentTimeMillis() / 1000 % 20000000;
        if (timeCode != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code + ",signature=" + signature + "}.");
        }
    }

    static {
        // Both checks run before TABLE_MAPPER is assigned. If either throws, class initialization
        // fails and later uses of the class get NoClassDefFoundError.
        verifyFineAssist();
        verifyLicense();
    	// Columns are mapped in the order id, name, creatorId, nodesId, createTime, describe. Only
    	// describe passes true as the last argument, and no extra String[][] groups are given.
    	TABLE_MAPPER = new ObjectTableMapper(ReportProcess.class, new Table("FR_REPORT_PROCESS"), new FieldColumnMapper[] {
    		new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
    		new CommonFieldColumnMapper("name", 12, new ColumnSize(1024), false),
    		new CommonFieldColumnMapper("creatorId", -5, new ColumnSize(8), false),
    		new CommonFieldColumnMapper(NODES_ID, 12, new ColumnSize(255), false),
    		new CommonFieldColumnMapper("createTime", 93, new ColumnSize(10), false),
    		new CommonFieldColumnMapper("describe", 12, new ColumnSize(2048), true),   		
    	}, (String[][]) null);
   	
    }

    /**
     * Requires bit 256 in the modifiers of FineAssist.signature, which java.lang.reflect.Modifier
     * defines as NATIVE, despite the variable name. modPow of FineAssist.signature() must also
     * equal the current time in ten-second units modulo 10000. If either test fails, a
     * RuntimeException aborts initialization.
     */
    private static void verifyFineAssist() {
        final Method method;
        boolean isFinal = false;
        try {
            method = FineAssist.class.getDeclaredMethod("signature");
            isFinal = (method.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long timeCode = System.currentTimeMillis() / 10000 % 10000;
        final long signature = FineAssist.signature();
        final long code = modPow(signature, 17690435, 26693207);
        if (!isFinal || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + code + ",sign=" + signature + "}.");
        }
    }

    
    
}

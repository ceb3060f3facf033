/*
 * Returns the environment's classes folder as a JSON tree to users who hold module privilege 3, 2
 * or 16. getClasses lists one folder, keeps directories and .class files, and recurses into each
 * directory. Every level shares the same IdGenerator, so ids stay unique across the whole tree.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetClassesAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getClasses";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
		if(!UserControl.getInstance().hasModulePrivilege(userId, 3L) 
				&& !UserControl.getInstance().hasModulePrivilege(userId, 2L)
				&& !UserControl.getInstance().hasModulePrivilege(userId, 16L)){
			throw new NoPrivilegeException();
		}
		WebUtils.printAsString(res, getClasses("classes", new IdGenerator()).toString());
	}
	
	private JSONArray getClasses(String nodeId, IdGenerator g){
		JSONArray jsonClasses = new JSONArray();
		FileNode[] nodes = null;
		String endPostfix = ".class";
		try{
			// If listing fails the error is logged and nodes stays null, which produces an empty
			// array.
			nodes = FileNode.list(nodeId);
		} catch(Exception e){
			FRContext.getLogger().error(e.getMessage(), e);
		}
		if(nodes != null && nodes.length != 0){
			for(int index = 0, len = nodes.length; index < len; index++){
				FileNode node = nodes[index];
				// Removes the leading "classes/" from the env path, e.g. "classes/com/A.class"
				// becomes "com/A.class".
				String path = node.getEnvPath().substring("classes".length() + 1);
				/*
				 * 只保留目录和 .class 文件
				 */
				if(StringUtils.isNotEmpty(path) && !node.isDirectory() && !path.endsWith(endPostfix)){
					// Entries with an empty relative path are kept as well.
					continue;
				}
				
				JSONObject jsonClass = new JSONObject();
		        // The object is added to the array before it is filled, so a JSONException leaves
		        // a partly filled entry in the result.
		        jsonClasses.put(jsonClass);
		        try{
		            jsonClass.put("id", g.generateId());
		            jsonClass.put("text", node.getName());
		            jsonClass.put("value", node.getName());
		            jsonClass.put("path", path);
		            jsonClass.put("complete", true);
		            jsonClass.put("isexpand",false);
			        if (node.isDirectory()) {
			            jsonClass.put("hasChildren", true);
			            // The child listing uses the node's full env path, so the prefix removal
			            // above still applies at deeper levels.
			            jsonClass.put("ChildNodes",getClasses(node.getEnvPath(), g));
			        }
		        } catch(JSONException e){
		        	FRContext.getLogger().error(e.getMessage(), e);
		        }
			}
		} else {
    		return jsonClasses;
    	}
		return jsonClasses;
	}
}

/*
 * Handles get_user_reports. It lists the templates under reportlets whose extensions appear in the
 * file parameter, which defaults to "cpt,frm". The list is limited to the user's template
 * privileges unless the user is the super custom role or no privilege filter is registered. The
 * tree can then be narrowed by a search keyword before it is printed as JSON.
 */
package com.fr.fs.web.service;

import com.fr.file.filetree.FileNode;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.json.JSONArray;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.stable.StringUtils;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetUserReportsAction extends FSGetReportsEntryAction {

	@Override
	public String getCMD() {
		return "get_user_reports";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		String fileName = WebUtils.getHTTPRequestParameter(req, "file");
		if (StringUtils.isEmpty(fileName)) {
			// Without a file parameter, both cpt and frm templates are listed.
			fileName = "cpt,frm";
		}
		JSONArray jsonReportObject = getUserReports(userID, fileName);

        // searchKeyword is used when present; dataFilter is the fallback.
        String searchInfor = WebUtils.getHTTPRequestParameter(req, "searchKeyword") == null ? WebUtils
                .getHTTPRequestParameter(req, "dataFilter") : WebUtils
                .getHTTPRequestParameter(req, "searchKeyword");
        // 当searchInfor为空时不需要过滤
        if (StringUtils.isNotEmpty(searchInfor)) {
            // 按,或，切割
            int lastQuotatIndex = searchInfor.lastIndexOf(",");
            // Only the text after the last ASCII or full-width comma is used, e.g. "a,b，c" gives
            // "c"; with no comma lastIndex is -1, so the whole string is used.
            int lastCHQuotatIndex = searchInfor.lastIndexOf("，");
            int lastIndex = Math.max(lastQuotatIndex, lastCHQuotatIndex);
            filterEntryNode(jsonReportObject, searchInfor.substring(lastIndex + 1));
        }
		WebUtils.printAsString(res, jsonReportObject.toString());
	}

	/**
	 * The templates of reportlets/ with the extensions in fileName that the user may open, as a tree.
	 */
	public static JSONArray getUserReports(long userID, String fileName) throws Exception {
		IdGenerator g=new IdGenerator();
        FileNode[] node = FileNode.list("reportlets");
        ArrayList<FileNode> allowedNodes = new ArrayList<FileNode>();
        JSONArray jsonReportObject = null;    
        
        PrivilegeFilter pf = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
        // -1 stands for no registered privilege filter.
        int filterID = -1;
        if(pf != null) {
        	filterID = pf.getID();
        }
        
        // Privilege filtering applies only to users who are not the super custom role and only
        // when a filter is registered; in every other case all templates are listed through
        // ReportWebUtils.
        if(userID != CustomRoleControl.getInstance().getSuperCustomRoleID() && filterID != -1) {
	        Set templatePrivileges = UserControl.getInstance().getAllTemplatePrivileges(userID);
	        // filterFile collects into allowedNodes the nodes the user's template privileges allow;
	        // they are then copied into an array for the report builder.
	        FSPrivilegeTools.getInstance().filterFile(node, templatePrivileges, allowedNodes, 0);
	        FileNode[] filterNodes = new FileNode[allowedNodes.size()];
	        int idx = 0;
	        for(Iterator iter = allowedNodes.iterator(); iter.hasNext();){
	        	filterNodes[idx++] = (FileNode)iter.next(); 
	        }// 模板集
	        jsonReportObject = FSPrivilegeTools.getReportletsOfCurrentEnv(filterNodes, templatePrivileges, g, fileName, 0);
        } else{
        	jsonReportObject = ReportWebUtils.getReportletsOfCurrentEnv(node, g, fileName);
        }
        return jsonReportObject;
	}
}

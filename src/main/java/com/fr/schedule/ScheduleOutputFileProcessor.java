/*
 * Serves scheduled output files over HTTP, choosing the handling by the path's extension. Paths
 * ending in .cpt are rendered directly through a reportlet. Paths ending in .cpr are first swapped
 * for the file entry recorded in the schedule's link output, then resolved per user through a
 * usercpr.xml mapping found near the file, and rendered with the cpr's parameters copied into
 * request attributes. flush returns true when it handled the file and false for any other
 * extension.
 */
package com.fr.schedule;

import com.fr.base.BaseXMLUtils;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.OutputFileProcessor;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.schedule.web.FSOutputReportlet;
import com.fr.stable.StringUtils;
import com.fr.web.WebletDealWith;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleOutputFileProcessor implements OutputFileProcessor {

	public boolean flush(FileEntry fileEntry, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (fileEntry.getPath().endsWith(".cpt")) {
			//如果是的话，则认为其是cpt模版文件
			dealCPTOutput(fileEntry, request, response);
			return true;
		} else if (fileEntry.getPath().endsWith(".cpr")) {
			ScheduleLinkOutputDAO dao = ScheduleLinkOutputDAO.getInstance();
			// The link output is looked up by this entry's id; list can only be non-null when the
			// link was found, so scheduleLinkOutput is non-null on the next branch.
			ScheduleLinkOutput scheduleLinkOutput = dao.findByFileEntryId(fileEntry.getId());
			List list = null;
			if (scheduleLinkOutput != null) {
				list = dao.findByOutputId(scheduleLinkOutput.getOutputId());
			}
			if (list != null) {
				long outputFileEntryID = scheduleLinkOutput.getFileEntryId();
				FileEntryDAO fileEntryDAO = FileEntryDAO.getInstance();
				// The entry loaded by the link's file entry id replaces the requested one only if
				// it exists; otherwise the original entry is kept.
				FileEntry outputFileEntry = fileEntryDAO.findByID(outputFileEntryID);
				if (outputFileEntry != null) {
					fileEntry = outputFileEntry;
				}
			}
			//如果是的话，则认为其是cpr模版文件，先看看用户对应的路径有没有设置
			ScheduleUserAndCPRFile userAndCPRFile = checkUserCPR(fileEntry);
			//得到当前用户名
			String userName = getCurrentUserName(request);
			// Three outcomes: the user has a mapped path, which is used; the mapping is empty, so
			// the entry's own path is rendered for everyone; the mapping has entries but none for
			// this user, which raises NoPrivilegeException.
			boolean hasCpr = !userAndCPRFile.isEmpty();   
			String realCprPath = userAndCPRFile.getPath(userName);
			if (StringUtils.isNotBlank(realCprPath)) {
				// setPath changes the FileEntry object itself, so the mapped path is what
				// dealCPROutput renders.
				fileEntry.setPath(realCprPath);
			}
			// 如果当前的用户没有存在模版文件 且用户与模版文件的map不为空，那么不能执行。
			else if (hasCpr) {
				throw new NoPrivilegeException();
			}
			dealCPROutput(fileEntry, request, response);
			return true;
		}
		return false;
	}

	private String getCurrentUserName(HttpServletRequest request) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(request);
		return UserControl.getInstance().getUser(userID).getUsername();
	}

	private ScheduleUserAndCPRFile checkUserCPR(FileEntry fileEntry) throws FileNotFoundException, Exception {
		ScheduleUserAndCPRFile userCpr = new ScheduleUserAndCPRFile();
		File file = new File(fileEntry.getPath());
		// 由最后的执行目录或调度目录，退两级,寻找usercpr.xml文件
		File userCprFile = new File(file.getParentFile().getParent(), "usercpr.xml");
		if (!userCprFile.exists()) {
			userCprFile = new File(file.getParent(), "usercpr.xml");
			if (!userCprFile.exists()) {
				// With neither file present the mapping is empty, so flush lets every user see the
				// cpr.
				return userCpr;
			}
		}
		// readXMLFile fills the given object from the XML and its result is cast back to the
		// mapping type.
		userCpr = (ScheduleUserAndCPRFile) BaseXMLUtils.readXMLFile(new FileInputStream(userCprFile),
				userCpr);
		return userCpr;

	}

	private void dealCPTOutput(FileEntry fileEntry, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		FSOutputReportlet reportlet = new FSOutputReportlet(fileEntry.getPath(), fileEntry.getDisplayName());
		WebletDealWith.dealWithWeblet(request, response, reportlet);
	}

	private void dealCPROutput(FileEntry fileEntry, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		FSOutputReportlet reportlet = new FSOutputReportlet(fileEntry.getPath(), fileEntry.getDisplayName());
		// Each parameter from the cpr becomes a request attribute named by the string form of its
		// key, so the rendering below can read them from the request.
		Map generatorParameters4CRPFile = reportlet.generatorParameters4CRPFile();
		for (Object key : generatorParameters4CRPFile.keySet()) {
			String nodeName = key.toString();
			request.setAttribute(nodeName, generatorParameters4CRPFile.get(nodeName));
		}
		WebletDealWith.dealWithWeblet(request, response, reportlet);
	}

}

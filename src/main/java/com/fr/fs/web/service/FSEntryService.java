/*
 * Entry service for op fs_entry. Each request initialises FSContext data, obtains the platform
 * vote and the common-access authentication, and turns off caching. It then dispatches to the
 * matching listed action when the vote permits or the common authentication is root; otherwise the
 * vote acts on the response. dealWithEntryInfo parses a type-and-id string.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 管理中心 入口.
 * 
 */

public class FSEntryService extends AbstractFSAuthService {

	/**
	 * A negative Expires date marks the response as already expired.
	 */
	private static final int EXPIRES = -10;

	/**
	 * The dispatcher chooses the action from this array by its command name.
	 */
	private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
			new FSEntryGetFolderAction(), new FSEntryAddFolderAction(),
			new FSEntryEditFolderAction(), new FSEntryRemoveFolderAction(),

			new FSEntryGetReportsAction(), new FSEntryAddReportAction(),
			new FSEntryRemoveReportAction(),

			new FSModifyForSortAction(), new FSModifyForFolderSortAction(),

			new FSEntryAddURLAction(),

			new FSEntryGetFilesAction(),

			new FSEntryGenParameterAction(),

			new FSEntryIsSessionAlive(),

			new FSEntryAddReportProcessAction(),

			new FSEntryGetClassesAction(),

			new FSEntryGetUserReportsAction(),
			new FSEntryUpdateEntryTreeAction(),
			new FSModifyEntryParentAction() };

	/**
	 * 服务的 op 名称.
	 * 
	 * @return op 名称
	 * 
	 */
	public String actionOP() {
		return "fs_entry";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		FSContext.initData();

		PrivilegeVote fsVote = this.getFSVote(req, res);

		Authentication common = AuthenticationFactory.exAuth4CommonAccess(req);

		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		res.setDateHeader("Expires", EXPIRES);

		// A root common-access authentication is let through even when the platform vote denies.
		if (fsVote.isPermitted() || (common != null && common.isRoot())) {
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		} else {
			fsVote.action(req, res);
		}

	}

	/**
	 * 转换 获得 类型和 ID.
	 * 
	 * @param tid
	 *            首位为类型, 其余为 ID 的字符串
	 * @return 类型和 ID
	 * 
	 */
	public static EntryTypeAndID dealWithEntryInfo(String tid) {
		// At least two characters are needed: one for the type and one or more for the id.
		if (tid == null || tid.length() < 2) {
			return null;
		}
		// The first character is the type and the rest is the id, e.g. "2105" gives type 2 and id
		// 105; any character that is not a digit throws NumberFormatException.
		int type = Integer.parseInt(tid.substring(0, 1));
		long id = Long.parseLong(tid.substring(1));
		return EntryTypeAndID.getInstance(type, id);
	}
}

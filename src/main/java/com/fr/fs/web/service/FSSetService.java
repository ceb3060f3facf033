/*
 * Serves the "fs_set" operation of the permission settings: process gates each request, then hands
 * it to one of the command actions held in the actions array. The gate loads FSContext data, asks
 * getFSVote for a privilege vote and separately checks whether the request's common-access
 * authentication is root. A request passes when either check says yes. Rejected requests are
 * answered by the vote itself and never reach an action. Passed requests go to
 * WebActionsDispatcher, which chooses among the actions by the command each one reports through
 * getCMD, without needing a session ID.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetService extends AbstractFSAuthService {
    
    /**
     * One instance of each settings command, built once per service object and reused for every
     * request it serves. A new command has to be added here, or the dispatcher cannot reach it.
     */
    private ActionNoSessionCMD[] actions = {
        new FSSetAuthGetAllUserAction(), //查询所有用户
        new FSSetAuthGetFilterUserInfoAction(), //过滤出自己的用户信息
        
        new FSSetAuthAddUserAction(), //添加用户
        new FSSetAuthRemoveUserAction(), //移除用户

        new FSSetAuthGetAllDepartAction(), //获取全部部门
        new FSSetAuthGetSpecialDepartAction(), //获取指定部门
        new FSSetAuthAddDepartAction(), //添加部门
        new FSSetAuthRemoveDepartAction(), //移除部门

        new FSSetAuthGetAllPostAction(), //获取全部岗位
        new FSSetAuthGetSepcialPostAction(), //获取指定岗位
        new FSSetAuthAddPostAction(), //添加岗位
        new FSSetAuthRemovePostAction(), //移除岗位

        new FSSetAuthGetAllEmployeeAction(), //获取全部员工
        new FSSetAuthAddEmployeeAction(), //添加员工
        new FSSetAuthRemoveEmployeeAction(), //移除员工

        new FSSetAuthGetAllRoleAction(), //获取全部角色

        new FSSetAuthGetCompanyRoleAuthAction(), //获取全局角色权限
        new FSSetAuthGetCustomRoleAuthAction(), //获取用户角色权限
        new FSSetAuthAddCompanyRoleAction(), //添加所有角色权限
        new FSSetAuthRemoveCompanyRoleAction(), //移除所有角色权限
        new FSSetAuthRemoveCustomRoleAction(), //移除所有自有角色权限
        new FSSetAuthGetCustomRoleUserAction(), //获取自有角色用户
        new FSSetAuthUpdateCustomRoleUserAction(), //添加自有角色用户
        new FSSetAuthRemoveCustomRoleUserAction(), //移除自有角色用户

        new FSSetAuthGetAllReportAction(), //所有模块下的报表
        new FSSetAuthGetAllModuleAction(), //获取所有模块
        new FSSetAuthGetDepartUserAction(), //返回当前部门经理和员工

        new FSSetAuthAddCompanyRoleESAction(), //添加所有角色的权限
        new FSSetAuthAddCustomRoleESAction(), //添加所有自定义角色的权限
        new FSSetAuthGetCompanyRoleESAction(), //获取所有角色的权限
        new FSSetAuthGetCustomRoleESAction(), //获取所有自定义角色的权限
        new FSSetAuthCheckESRoleAction(), //判断当前角色是否为系统角色，信息维护角色和子公司管理员角色

        new FSSetAuthGetDepAndCusRoleAction(), //获取所有的部门和自定义角色
        new FSSetAuthGetAllRoleForESAction(), //获取所有的角色，不包含信息维护管理员和子公司管理员
        new FSSetAuthGetAllCompanyRoleAction(), //获取本地部门各个角色
        new FSSetAuthGetAllRoleWithDeptAllAction(), //获取本地部门和所有子部门的各个角色用户
        new FSSetAuthGetAllCustomRoleAction(), //获取自定义角色
        new FSSetAuthGetConnectionInfo(), //获取连接信息
        new FSSetAuthUpdateConnectionInfo(), //更新连接信息
        
        new FSSetAuthGetCompanyRolePostAction(), //集团角色岗位权限
        new FSSetAuthGetFilterDPUsersAction(), //过滤用户，岗位，部门
        new FSSetAuthGetFilterPostsAction(),
        
        new FSSetAuthRemoveCompanyRolePostAction(),
        new FSSetAuthAddCompanyRolePostAction(),
        
        new FSSetAuthGetEntryRolesAction(), //获取所有分派到某资源的角色id
        new FSSetAuthGetUserAuthAction(), //获取当前用户在所有工作组的信息
        new FSSetAuthGetEntryUsersAction(), //获取某资源下的用户
        new FSSetAuthGetHttpProviderAction(), //返回http模式的provider
        new FSSetAuthSetHttpProviderAction(), //http模式时，提交用户/角色
        new FSSetAuthGetModuleUsersAction(),
        new FSSetAuthSaveAction(), //权限保存
        
        new FSSetAuthGetTemplatePrivilegeAction(),
        new FSSetAuthTemplatePrivilegeSaveAction(),
        
        new FSSetAuthGetMonitorInfoAction(), //获取用户的监控权限
        new FSSetAuthGetFilterForgedUsersAction(),
        new FSSetAuthUpdateForgedUserAction(),
        new FSSetAuthGetAllUserRoleAction(),
        new FSSetAuthGetForgedUserAuthAction(),

        new FSSetAuthDepartCenterAction(), // 获取部门管理菜单下各入口url
        new FSSetAuthReuseAction(), // 读取部门管理是否可用，部门名是否可修改，部门是否可删除标识
        new FSSetSiteCenterAction(), //获取站点管理地址
        new FSSetAuthGetAllLoginUsersAction(),
        new FSSetAuthAddLoginUserAction(),
        new FSSetAuthRemoveLoginUserAction(),
        
        new FSSetAuthExportRolePrivilegesAction()
    };


    @Override
    public String actionOP() {
        return "fs_set";
    }
    

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, String op) throws Exception {
        // Runs on every request, before the vote or the root check is computed.
        FSContext.initData();
        PrivilegeVote vote = getFSVote(request, response);
        // Root status comes from a different source than the vote. A null authentication, meaning
        // no common-access login, counts as not root rather than causing an error.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(request);
        boolean isRoot = (auth != null && auth.isRoot());
        // Access rule is "permitted vote OR root". For example, a denied vote with auth.isRoot()
        // true still goes on to dispatch. A denied vote with a null auth makes vote.action write
        // the rejection, and the early return keeps any action from running.
        if (!vote.isPermitted() && !isRoot) {
            vote.action(request, response);
            return;            
        }
        // The op argument is not used past this point. The dispatcher picks the action from the
        // request alone, by matching against each action's getCMD value.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, actions);
    }
    
}

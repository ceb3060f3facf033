/*
 * Plugs the system-monitor module into the platform: it registers one web service,
 * FSMonitorService, builds the management menu entries to show, and lists the script and style
 * files served to the browser. It declares no table mappers, column mappers, relation mappers or
 * privilege objects, and its refresh and release hooks do nothing, so the plate keeps no state of
 * its own. isSupport returns true and needPrivilege returns false; the actions behind the service
 * each run their own module privilege check.
 */
package com.fr.fs.systemmonitor;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.systemmonitor.service.FSMonitorService;
import com.fr.license.function.VT4FR;
import com.fr.stable.fun.Service;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.List;

public class SystemMonitorPlate extends AbstractFSPlate {
    @Override
    public Service[] service4Register() {
        // The only service of this module; its op fs_monitor routes requests to the command
        // actions held by FSMonitorService.
        return new Service[]{new FSMonitorService()};
    }

    @Override
    public ObjectTableMapper[] mappers4Register() {
        return new ObjectTableMapper[0];
    }

    @Override
    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    @Override
    public FieldColumnMapper[] columnMappers4Company() {
        return new FieldColumnMapper[0];
    }

    @Override
    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[0];
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    @Override
    public Class getRelationClass() {
        return null;
    }

    @Override
    public Object createPrivilegeObject(long entityID) {
        return null;
    }

    @Override
    public List<String> getAllPrivilegesID() {
        return null;
    }

    @Override
    public void refreshManager() {

    }

    @Override
    public List<EntryDAO> getEntryDaoAccess() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public boolean needPrivilege() {
        return false;
    }

    /**
     * 支持的平台管理模块
     */
    @Override
    public PlatformManageModule[] supportPlatformManageModules() {
        // Builds the menu in display order, root module first. The memory manager and intelligent
        // detection entries are added only when the AIOperation license function is supported, and
        // backup/restore is inserted at index 1, right after the root, only outside a WAR
        // deployment. Example: licensed and not WAR gives root, backup/restore, memory manager,
        // intelligent detection, system situation; unlicensed under WAR gives root, system
        // situation.
        List<PlatformManageModule> pmList = new ArrayList<PlatformManageModule>();
        pmList.add(new PlatformManageModule("FS-Module-System_Monitor", "", 9, 1, true));
        if (VT4FR.AIOperation.isSupport()) {
            pmList.add(new PlatformManageModule("FS-Monitor-Menu_Memory_Manager", "", 90001, 9, false,false));
            pmList.add(new PlatformManageModule("FS-Monitor-Menu_Intelligent_Detection", "", 90003, 9, false, false));
        }
        pmList.add(new PlatformManageModule("FS-Monitor-Menu_System_Situation", "", 90004, 9, false, false));

        if (!WorkContext.getCurrent().isWarDeploy()) {
            pmList.add(1, new PlatformManageModule("FS-Monitor-Menu_Backup_Restore", "", 90002, 9, false,false));

        }
        return pmList.toArray(new PlatformManageModule[pmList.size()]);
    }

    /**
     * 该插件的js文件
     */
    @Override
    public String[] getPlateJavaScriptFiles4WebClient() {
        // All four scripts are returned whether or not the license-dependent menu entries were
        // added.
        return new String[]{
                "/com/fr/fs/systemmonitor/web/js/fs_sysmonitor.js",
                "/com/fr/fs/systemmonitor/web/js/fs_memorymgr.js",
                "/com/fr/fs/systemmonitor/web/js/fs_Intellidetection.js",
                "/com/fr/fs/systemmonitor/web/js/fs_sysstat.js"};
    }

    /**
     * 该插件的css文件
     */
    @Override
    public String[] getPlateStyleFiles4WebClient() {
        return new String[]{"/com/fr/fs/systemmonitor/web/css/fs_sysmonitor.css"};
    }

}

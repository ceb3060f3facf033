package com.fr.fs;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.load.LazyExecutionException;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.stable.fun.Service;

import java.util.List;

/**
 * A part of the platform that starts with it: its services, tables, menu modules and web files.
 */
public interface FSPlate {

    /**
     * Registers the plate's data (its tables); called once at the start.
     */
    void initData();

    /**
     * Work done after initData, before the plate answers requests.
     */
    void waitForRun() throws LazyExecutionException;

    Service[] service4Register();

    ObjectTableMapper[] mappers4Register();

    TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    FieldColumnMapper[] columnMappers4Company();

    FieldColumnMapper[] columnMappers4Custom();

    RelationFCMapper getRelationFCMapper4Custom();

    RelationFCMapper getRelationFCMapper4Company();

    Class getRelationClass();

    Object createPrivilegeObject(long entityID);

    List<String> getAllPrivilegesID();

    void refreshManager();

    List<EntryDAO> getEntryDaoAccess();

    /**
     * Frees what the plate holds; called when the platform stops.
     */
    void release();

    boolean isSupport();

    boolean needPrivilege();

    PlatformManageModule[] supportPlatformManageModules();

    String[] getPlateJavaScriptFiles4WebClient();

    String[] getPlateStyleFiles4WebClient();
}

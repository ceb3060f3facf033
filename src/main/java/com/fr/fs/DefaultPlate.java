/*
 * Fills every plate hook with an empty result. Arrays and lists are empty; the relation mappers,
 * the relation class and the privilege object are null; and the plate reports itself as supported
 * and needing no privilege.
 */
package com.fr.fs;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.stable.fun.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * A plate with no services, tables, privileges or menu modules of its own.
 */
public class DefaultPlate extends AbstractFSPlate {

    @Override
    public Service[] service4Register() {
        return new Service[0];
    }

    @Override
    public ObjectTableMapper[] mappers4Register() {
        // With no mappers, AbstractFSPlate.initData returns at once and never builds a DAO manager
        // or touches the platform database.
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
        // Callers must handle null here, as they must for the company relation, the relation class
        // and createPrivilegeObject.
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
        // A new list is returned on each call, so a caller may add to it without affecting other
        // callers.
        return new ArrayList<String>();
    }

    @Override
    public List<EntryDAO> getEntryDaoAccess() {
        return new ArrayList<EntryDAO>();
    }

    /**
     * Nothing to free, since the plate opens nothing.
     */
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

    @Override
    public PlatformManageModule[] supportPlatformManageModules() {
        return new PlatformManageModule[0];
    }
}

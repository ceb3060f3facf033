/*
 * Gathers entity table mappers under enum constants; URLENTRY carries the mapper of URLEntry in
 * its public TABLE_MAPPER field.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.web.platform.entry.URLEntry;

/**
 * The table mappers of the platform's entities.
 */
public enum EntityDAOConstants {
    URLENTRY(URLEntry.TABLE_MAPPER);

    public final ObjectTableMapper TABLE_MAPPER;

    EntityDAOConstants(ObjectTableMapper mapper) {
        this.TABLE_MAPPER = mapper;
    }
}

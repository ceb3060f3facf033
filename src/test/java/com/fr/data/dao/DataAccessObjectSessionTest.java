/*
 * Tests the JDBC DAO layer against the platform database. session() builds an operator with a
 * single mapper for Note, lets checkTables prepare T_NOTE, and opens a session. The tests save,
 * update, list, delete and clone notes, and reopen the database after SHUTDOWN to show that the
 * rows were stored. They also add a column through the DML builders. fr.work is set once for the
 * class, so every test opens the same work folder.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.Connection;
import com.fr.web.core.db.PlatformXDB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Objects kept in the platform database through a mapper like the process DAOs declare.
 */
class DataAccessObjectSessionTest {

    /**
     * The mapper reads and writes these fields by name. An id of -1 marks a note that has not been
     * saved.
     */
    static class Note {
        private long id = -1;
        private String name;
        private Date created = new Date();
        private boolean done;
    }

    /**
     * Columns in order are id, name, created and done. The final array groups name on its own,
     * which is what makes a second note with an existing name refused in
     * aRefusedSaveLeavesTheObjectWithoutId.
     */
    private static final ObjectTableMapper MAPPER = new ObjectTableMapper(Note.class, new Table("T_NOTE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(64), false),
            new CommonFieldColumnMapper("created", Types.TIMESTAMP, new ColumnSize(10), true),
            new CommonFieldColumnMapper("done", Types.BOOLEAN, new ColumnSize(1), false)
    }, new String[][]{{"name"}});

    @BeforeAll
    static void workFolder() throws Exception {
        System.setProperty("fr.work", Files.createTempDirectory("fr-dao").toString());
    }

    private static DataAccessObjectSession session() {
        DataAccessObjectOperator operator = DatabaseManagerFactory.createJDBCDAOManager(new DatabaseAccessObjectProperties() {
            public ObjectTableMapper[] getAllObjTableMappers() {
                return new ObjectTableMapper[]{MAPPER};
            }

            public Connection createDatabaseConnection() {
                return PlatformXDB.getDB();
            }
        });
        // checkTables runs on every call, so it must also succeed when T_NOTE already exists.
        operator.checkTables();
        return operator.startSession();
    }

    private static Note note(String name) {
        Note note = new Note();
        note.name = name;
        return note;
    }

    @Test
    void savedObjectsOutliveUpdatesAndAReopenOfTheDatabase() throws Exception {
        DataAccessObjectSession session = session();
        Note first = note("first");
        long id = session.save(first);
        assertEquals(id, first.id);
        // Keys are handed out one after another, so the next save receives id + 1.
        assertEquals(id + 1, session.save(note("second")));

        // Only the done column is set by this update.
        assertTrue(session.update(Note.class, id, Collections.<String, Object>singletonMap("done", true)));
        assertTrue(session.load(Note.class, id).done);
        first.name = "renamed";
        // saveOrUpdate writes every mapped field of first, including done, which is still false in
        // memory. That is why the load after the restart sees done as false.
        assertTrue(session.saveOrUpdate(first));
        // The sort is by id, and false gives descending order, so the second note comes before the
        // first.
        List<Note> newest = session.listByFieldsAndSort(Note.class, new String[]{"id"}, new Object[]{id - 1}, new int[]{2}, "id", false);
        assertEquals(id + 1, newest.get(0).id);
        assertEquals(id, newest.get(1).id);

        java.sql.Connection connection = PlatformXDB.getDB().createConnection();
        // SHUTDOWN closes the database, so the next session must reopen it, and the following
        // loads read stored data.
        connection.createStatement().execute("SHUTDOWN");
        connection.close();

        session = session();
        Note loaded = session.load(Note.class, id);
        assertEquals("renamed", loaded.name);
        assertFalse(loaded.done);
        // Date.equals compares milliseconds, so the TIMESTAMP column kept the exact creation time.
        assertEquals(first.created, loaded.created);
        assertEquals("second", session.listByFieldValue(Note.class, "name", "second").get(0).name);
        assertTrue(session.deleteByPrimaryKey(Note.class, id + 1));
        // The second delete of the same key returns false because no row is left.
        assertFalse(session.deleteByPrimaryKey(Note.class, id + 1));
        assertNull(session.load(Note.class, id + 1));
    }

    @Test
    void aRefusedSaveLeavesTheObjectWithoutId() {
        DataAccessObjectSession session = session();
        session.save(note("twin"));
        Note twin = note("twin");
        assertThrows(IllegalStateException.class, () -> session.save(twin));
        // The id stays -1 because a refused save does not assign the generated key.
        assertEquals(-1, twin.id);
        // cloneObject builds a new Note from the loaded one through MAPPER's fields.
        Note copy = (Note) DAOUtils.cloneObject(session.listByFieldValue(Note.class, "name", "twin", 1).get(0), MAPPER);
        assertEquals("twin", copy.name);
    }

    @Test
    void addedColumnIsSeenInTheTable() throws Exception {
        // Called only so that checkTables has created T_NOTE before the column is added.
        session();
        java.sql.Connection connection = PlatformXDB.getDB().createConnection();
        try {
            Table table = new Table("T_NOTE");
            PreparedStatement add = new AddColumn(table, new Column("leapfrogBack", Types.BOOLEAN, new ColumnSize(1)),
                    DialectFactory.generateDialect(connection)).createPreparedStatement(connection);
            add.execute();
            PreparedStatement select = new Select(table, DialectFactory.generateDialect(connection)).createPreparedStatement(connection);
            // Column 5 follows the four mapped columns, and the database reports the unquoted name
            // in upper case.
            assertEquals("LEAPFROGBACK", select.executeQuery().getMetaData().getColumnName(5));
        } finally {
            connection.close();
        }
    }
}

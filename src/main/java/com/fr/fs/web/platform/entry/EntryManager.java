package com.fr.fs.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The platform's directory over the entry DAOs: folders, and the reportlets, files and URLs in
 * them. Folders and the other entries of a folder have each their own order.
 */
public class EntryManager {
    private static final ObjectTableMapper[] MAPPERS = {FolderEntry.TABLE_MAPPER, ReportletEntry.TABLE_MAPPER,
            FileEntry.TABLE_MAPPER, URLEntry.TABLE_MAPPER};
    private static final int[] ITEM_TYPES = {BaseEntry.REPORTLET, BaseEntry.FILE, BaseEntry.URL};
    private static final EntryDAO[] DAOS = new EntryDAO[MAPPERS.length];

    private EntryManager() {
    }

    private static ObjectTableMapper getMapper(int type) {
        if (type < 0 || type >= MAPPERS.length) {
            throw new IllegalArgumentException("No entry type " + type);
        }
        return MAPPERS[type];
    }

    private static synchronized EntryDAO<BaseEntry> getDAO(int type) {
        ObjectTableMapper mapper = getMapper(type);
        if (DAOS[type] == null) {
            DAOS[type] = type == BaseEntry.REPORTLET ? ReportletEntryDAO.getInstance()
                    : type == BaseEntry.FILE ? FileEntryDAO.getInstance()
                    : new EntryDAO<BaseEntry>(mapper.getObjectClass(), mapper) {
            };
        }
        return DAOS[type];
    }

    /**
     * The id in the text; the root folder's where the text is empty.
     */
    public static long toID(String text) {
        return StringUtils.isEmpty(text) ? BaseEntry.ROOT_ID : Long.parseLong(text.trim());
    }

    /**
     * A new entry of the type in the folder, not stored yet.
     */
    public static BaseEntry create(int type, long parentId, String displayName, String description, String path) {
        BaseEntry entry = (BaseEntry) getMapper(type).newInstance();
        entry.setParentId(parentId);
        entry.setDisplayName(displayName);
        entry.setDescription(description);
        entry.setPath(path);
        return entry;
    }

    /**
     * The entry of the type and id; null where there is none.
     */
    public static BaseEntry getEntry(EntryTypeAndID typeAndID) {
        return typeAndID == null ? null : getDAO(typeAndID.getType()).findByID(typeAndID.getID());
    }

    /**
     * The entry of the type and id.
     *
     * @throws IllegalArgumentException where there is none
     */
    public static BaseEntry getExistingEntry(EntryTypeAndID typeAndID) {
        BaseEntry entry = getEntry(typeAndID);
        if (entry == null) {
            throw new IllegalArgumentException("No such entry");
        }
        return entry;
    }

    /**
     * The folders in the folder, by sort index.
     */
    public static List<BaseEntry> getFolders(long parentId) {
        return getDAO(BaseEntry.FOLDER).findByParentID(parentId);
    }

    /**
     * The reportlets, files and URLs in the folder, by sort index.
     */
    public static List<BaseEntry> getEntries(long parentId) {
        List<BaseEntry> entries = new ArrayList<BaseEntry>();
        for (int type : ITEM_TYPES) {
            entries.addAll(getDAO(type).findByParentID(parentId));
        }
        entries.sort(Comparator.comparingInt(BaseEntry::getSortindex));
        return entries;
    }

    /**
     * Stores a new entry as the last of its kind in its folder.
     */
    public static BaseEntry add(BaseEntry entry) {
        checkParent(entry, entry.getParentId());
        entry.setSortindex(nextSortIndex(entry));
        getDAO(entry.getEntryType()).save(entry);
        return entry;
    }

    public static void update(BaseEntry entry) {
        getDAO(entry.getEntryType()).update(entry);
    }

    /**
     * Removes the entry; a folder goes with everything in it.
     */
    public static void remove(BaseEntry entry) {
        if (entry.getEntryType() == BaseEntry.FOLDER) {
            for (BaseEntry child : getFolders(entry.getId())) {
                remove(child);
            }
            for (BaseEntry child : getEntries(entry.getId())) {
                remove(child);
            }
        }
        getDAO(entry.getEntryType()).deleteByID(entry.getId());
    }

    /**
     * Gives the entries the sort indexes 0, 1, ... in the list's order.
     */
    public static void sort(List<BaseEntry> entries) {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setSortindex(i);
            update(entries.get(i));
        }
    }

    /**
     * Moves the entry into the folder, as the last of its kind there.
     */
    public static void move(BaseEntry entry, long parentId) {
        checkParent(entry, parentId);
        entry.setParentId(parentId);
        entry.setSortindex(nextSortIndex(entry));
        update(entry);
    }

    /**
     * The folders in the folder, each with its content as ChildNodes, then its other entries.
     */
    public static JSONArray createTree(long parentId) {
        JSONArray tree = new JSONArray();
        for (BaseEntry folder : getFolders(parentId)) {
            tree.put(folder.createJSONConfig().put("ChildNodes", createTree(folder.getId())));
        }
        for (BaseEntry entry : getEntries(parentId)) {
            tree.put(entry.createJSONConfig());
        }
        return tree;
    }

    public static JSONArray toJSON(List<BaseEntry> entries) {
        JSONArray array = new JSONArray();
        for (BaseEntry entry : entries) {
            array.put(entry.createJSONConfig());
        }
        return array;
    }

    /**
     * The folder must exist, and a folder may not go into itself or a folder within it.
     */
    private static void checkParent(BaseEntry entry, long parentId) {
        for (long id = parentId; id != BaseEntry.ROOT_ID; ) {
            BaseEntry folder = getDAO(BaseEntry.FOLDER).findByID(id);
            if (folder == null || (entry.getEntryType() == BaseEntry.FOLDER && id == entry.getId())) {
                throw new IllegalArgumentException("Entry " + entry.getTID() + " cannot go into folder " + parentId);
            }
            id = folder.getParentId();
        }
    }

    private static int nextSortIndex(BaseEntry entry) {
        int next = 0;
        long parentId = entry.getParentId();
        for (BaseEntry sibling : entry.getEntryType() == BaseEntry.FOLDER ? getFolders(parentId) : getEntries(parentId)) {
            next = Math.max(next, sibling.getSortindex() + 1);
        }
        return next;
    }
}

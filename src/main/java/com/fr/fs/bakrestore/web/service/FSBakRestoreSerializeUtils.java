/*
 * Saves a list to a file as a single Java-serialized object array and reads it back. Failure is
 * reported by a false result or a null list rather than by throwing.
 */
package com.fr.fs.bakrestore.web.service;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FSBakRestoreSerializeUtils {
    /**
     * A null list is written as an empty array, and the file is created first if needed. I/O
     * errors are logged as errors and anything else only at debug level; both give false.
     */
    public static <T> boolean writeObjectList(List<T> elements, File dest) {
        if (elements==null){
            elements = new ArrayList<T>();
        }
        Object[]objList = elements.toArray();
        try {
            StableUtils.makesureFileExist(dest);
            try (FileOutputStream fileOut = new FileOutputStream(dest); ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                out.writeObject(objList);
                out.flush();
            }
            return true;
        } catch (java.io.IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().debug(e.getMessage());
        }
        return false;
    }

    /**
     * Returns null when the file is missing, unreadable or holds an unknown class, so callers must
     * check for it. The list is fixed-size, as Arrays.asList gives. Its element types are not
     * checked, so a mismatch shows up as a ClassCastException where an element is used.
     */
    public static <T> List<T> readObjectList(File src){
        try (FileInputStream fileIn = new FileInputStream(src); ObjectInputStream input = new ObjectInputStream(fileIn)) {
            Object[] objList = (Object[])input.readObject();
            return (List<T>) Arrays.asList(objList);
        } catch (java.io.IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (ClassNotFoundException e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().debug(e.getMessage());
        }
        return null;
    }
}

/*
 * Lists backup folders under a backup location, newest first by last-modified time. Any empty
 * backup folder it meets is deleted so it never appears in the list. The filter instance separates
 * folders from plain files.
 */
package com.fr.fs.bakrestore.web.service;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public class FSBackupFileFilter implements FileFilter {

    /**
     * True accepts only directories; false accepts only non-directories.
     */
    private boolean isDirectory;

    public FSBackupFileFilter(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    @Override
    public boolean accept(File f) {
        return (f.isDirectory() == isDirectory);
    }

    /**
     * Creates the folder if it is missing before listing it. Folders are sorted first, then empty
     * ones are deleted and skipped, and the name array is trimmed to the count kept; for example,
     * 4 folders with one empty give 3 names.
     */
    public static String[] listFilteredFiles(String backupPath, String path) {

        File autoBackupDir = new File(StableUtils.pathJoin(new String[]{backupPath, path}));
        StableUtils.mkdirs(autoBackupDir);
        File[] files = autoBackupDir.listFiles(new FSBackupFileFilter(true));
        Arrays.sort(files, new ComparatorMakeTime());
        String[] names = new String[files.length];
        int index = 0;
        for (File backDir : files) {
            if (backDir.isDirectory()) {
                if (ArrayUtils.getLength(backDir.listFiles()) > 0) {
                    names[index++] = backDir.getName();
                } else {// 将空的备份文件夹删除
                    // The folder was just found to have no entries, which is the case in which
                    // File.delete can remove a directory.
                    backDir.delete();
                }
            }
        }

        return Arrays.copyOf(names, index);
    }

    private static class ComparatorMakeTime implements Comparator {

        /**
         * Orders by last-modified time, descending. A file modified at 2000 ms against one at 1000
         * ms gives cp 1000 and returns -1, so the newer one comes first.
         */
        public int compare(Object o1, Object o2) {
            try {
                long cp = ((File) o1).lastModified() - ((File) o2).lastModified();
                if (cp > 0) {
                    return -1;
                } else if (cp < 0) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (Exception e1) {
                FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
            }

            return 0;
        }

    }

    private class ComparatorDate implements Comparator {
        private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");

        public int compare(Object o1, Object o2) {
            try {
                synchronized (formatter) {
                    if (formatter.parse((String) o1).after(formatter.parse((String) o2))) {
                        return -1;
                    }
                }
                return 1;

            } catch (ParseException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            return 0;
        }
    }
}

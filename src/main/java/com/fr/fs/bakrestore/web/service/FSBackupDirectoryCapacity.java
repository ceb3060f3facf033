/*
 * Measures the total size of a file or folder tree in megabytes, optionally leaving out entries
 * with given names at any level.
 */
package com.fr.fs.bakrestore.web.service;

import com.fr.log.FineLoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FSBackupDirectoryCapacity {

    /**
     * Bytes per megabyte as a double, so sizes divide without truncation; for example, 3145728
     * bytes give 3.0.
     */
    public final static double ONE_MB = 1024 * 1024 * 1.00;

    /**
     * Sums file lengths recursively. The skip names are matched against each child's name at every
     * depth, but the starting file itself is never filtered. A folder that cannot be listed adds
     * 0.
     */
    private static long getTotalSizeOfDirs(File file, String[] skipFile) {
        if (file.isFile()) {
            return file.length();
        }
        final File[] children = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !Arrays.asList(skipFile).contains(pathname.getName());
            }
        });
        long total = 0;
        if (children != null)
            for (File child : children) {
                total += getTotalSizeOfDirs(child, skipFile);
            }
        return total;
    }

    /**
     * A missing path is logged and counts as 0 MB, so callers cannot tell it apart from an empty
     * folder.
     */
    public static double getFileSize(String path, String[] skipFiles) {
        File file = new File(path);
        if (!file.exists()) {
            FineLoggerFactory.getLogger().error(path + " not exist!");
            return 0;
        }
        return getTotalSizeOfDirs(file, skipFiles) / ONE_MB;
    }

    
    public static double getFileSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            FineLoggerFactory.getLogger().error(path + " not exist!");
            return 0;
        }
        return getTotalSizeOfDirs(file, new String[0]) / ONE_MB;
    }


}

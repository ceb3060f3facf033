package com.fr.general;

import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * Writes the stream into dir/name, replacing a file there, and closes the stream.
     */
    public static void copy(InputStream in, String name, File dir) throws IOException {
        try {
            if (!StableUtils.mkdirs(dir)) {
                throw new IOException("cannot create " + dir);
            }
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    /**
     * Copies src, a file or a whole folder, into dir under its own name.
     */
    public static void copy(File src, File dir) throws IOException {
        if (src.isDirectory()) {
            File target = new File(dir, src.getName());
            if (!StableUtils.mkdirs(target)) {
                throw new IOException("cannot create " + target);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, target);
                }
            }
        } else {
            copy(new FileInputStream(src), src.getName(), dir);
        }
    }
}

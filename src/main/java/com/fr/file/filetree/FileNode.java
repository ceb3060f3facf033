package com.fr.file.filetree;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.Arrays;

/**
 * A file or folder of the work folder, by its env path: the path relative to the work folder,
 * such as "reportlets/a/b.cpt".
 */
public class FileNode {

    private final String envPath;
    private final boolean directory;

    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    /**
     * The folders and files directly in the folder at the env path, sorted by name; none where
     * there is no such folder.
     */
    public static FileNode[] list(String envPath) {
        File[] files = new File(WorkContext.getCurrent().getPath(), envPath).listFiles();
        if (files == null) {
            return new FileNode[0];
        }
        Arrays.sort(files);
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            nodes[i] = new FileNode(envPath + "/" + files[i].getName(), files[i].isDirectory());
        }
        return nodes;
    }

    public String getEnvPath() {
        return envPath;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * The last part of the env path.
     */
    public String getName() {
        return envPath.substring(envPath.lastIndexOf('/') + 1);
    }
}

package com.fr.schedule.output;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The results of a task that belong to one user: the user's folder in each run's folder of the
 * task's folder.
 */
public class ScheduleResultFile {

    private final File taskFolder;
    private final String userName;

    public ScheduleResultFile(File taskFolder, String userName) {
        this.taskFolder = taskFolder;
        this.userName = userName;
    }

    /**
     * Whether the task has run at all.
     */
    public boolean isExistResFile() {
        return taskFolder.isDirectory();
    }

    /**
     * The user's result folders, the oldest run first.
     */
    public File[] getResultFiles() {
        List<File> files = new ArrayList<File>();
        File[] runs = taskFolder.listFiles();
        for (int i = 0; runs != null && i < runs.length; i++) {
            File folder = new File(runs[i], userName);
            if (folder.isDirectory()) {
                files.add(folder);
            }
        }
        files.sort(Comparator.comparingLong(f -> Long.parseLong(f.getParentFile().getName())));
        return files.toArray(new File[0]);
    }
}

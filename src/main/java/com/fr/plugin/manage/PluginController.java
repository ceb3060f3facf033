package com.fr.plugin.manage;

import com.fr.general.IOUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Backs up and restores the plug-ins folder, "plugins" in the work folder.
 */
public class PluginController {

    private static final double ONE_MB = 1024 * 1024;

    PluginController() {
    }

    /**
     * The size of the plug-ins folder in megabytes, 0 when there is none.
     */
    public double calculateBackupSize() {
        Path dir = pluginsDir();
        if (!Files.isDirectory(dir)) {
            return 0;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            return paths.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum() / ONE_MB;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies the contents of the plug-ins folder into dest.
     */
    public void backup(File dest) {
        copy(pluginsDir(), dest.toPath());
    }

    /**
     * Replaces the plug-ins folder with the contents of the backup folder; a missing backup folder
     * leaves it as it is.
     */
    public void restoreBackup(File backup) {
        if (!backup.isDirectory()) {
            return;
        }
        Path dir = pluginsDir();
        try {
            if (Files.exists(dir)) {
                try (Stream<Path> paths = Files.walk(dir)) {
                    for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(p);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        copy(backup.toPath(), dir);
    }

    private static Path pluginsDir() {
        return new File(WorkContext.getCurrent().getPath(), "plugins").toPath();
    }

    private static void copy(Path from, Path to) {
        try {
            Files.createDirectories(to);
            File[] children = from.toFile().listFiles();
            if (children != null) {
                for (File child : children) {
                    IOUtils.copy(child, to.toFile());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

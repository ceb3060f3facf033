package com.fr.web.core.db;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Statement;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The files of the platform database, the folder finedb of the work folder. A restore hands in
 * the finedb folder of a backup: when the servlet stops or the program exits, the database is
 * shut down and that folder is moved in place of the live one.
 */
public class FineXDB {

    private static volatile String restoringFineDBFilePath;

    static {
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            public void onServletStop() {
                restore();
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread(FineXDB::restore));
    }

    private FineXDB() {
    }

    public static void setRestoringFineDBFilePath(String path) {
        restoringFineDBFilePath = path;
    }

    private static synchronized void restore() {
        String path = restoringFineDBFilePath;
        restoringFineDBFilePath = null;
        if (path == null || !new File(path).isDirectory()) {
            return;
        }
        try {
            java.sql.Connection connection = PlatformXDB.getDB().createConnection();
            Statement statement = connection.createStatement();
            statement.execute("SHUTDOWN");
            connection.close();
            Path target = new File(WorkContext.getCurrent().getPath(), "finedb").toPath();
            delete(target);
            Path source = new File(path).toPath();
            for (Path file : walk(source)) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            delete(source);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static List<Path> walk(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root)) {
            return paths.collect(Collectors.toList());
        }
    }

    private static void delete(Path root) throws IOException {
        if (Files.exists(root)) {
            List<Path> paths = walk(root);
            paths.sort(Comparator.reverseOrder());
            for (Path path : paths) {
                Files.delete(path);
            }
        }
    }
}

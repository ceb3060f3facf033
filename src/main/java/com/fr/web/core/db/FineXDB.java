package com.fr.web.core.db;

import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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
            File target = new File(WorkContext.getCurrent().getPath(), "finedb");
            delete(target.toPath());
            target.mkdirs();
            File source = new File(path);
            for (File file : source.listFiles()) {
                IOUtils.copy(file, target);
            }
            delete(source.toPath());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static void delete(Path root) throws IOException {
        if (Files.exists(root)) {
            List<Path> paths;
            try (Stream<Path> walk = Files.walk(root)) {
                paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            }
            for (Path path : paths) {
                Files.delete(path);
            }
        }
    }
}

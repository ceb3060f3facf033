// Stand-in for an FTP server, which cannot be had here: a file sent to host:port lands in the folder
// host_port/path of the folder of the system property fr.stub.ftp.root (default: ftp in the work folder).
package com.fr.stub.ftp;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FTPStandIn {

    private FTPStandIn() {
    }

    /**
     * Sends the file into the folder path on the server; the stand-in takes any user.
     */
    public static void upload(String host, int port, String user, String password, String path, File file) throws IOException {
        String root = System.getProperty("fr.stub.ftp.root", new File(WorkContext.getCurrent().getPath(), "ftp").getPath());
        File dir = new File(new File(root, host + "_" + port), path == null ? "" : path);
        dir.mkdirs();
        Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}

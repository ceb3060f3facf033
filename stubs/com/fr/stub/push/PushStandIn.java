// Stand-in for the mobile push service, which cannot be had here: each message pushed to a user is
// appended as a line to <user>.txt in the folder push of the work folder.
package com.fr.stub.push;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class PushStandIn {

    private PushStandIn() {
    }

    public static synchronized void push(String userName, String message) throws IOException {
        File dir = new File(WorkContext.getCurrent().getPath(), "push");
        dir.mkdirs();
        Files.write(new File(dir, userName + ".txt").toPath(), (message + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}

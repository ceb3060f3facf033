package com.fr.file;

import com.fr.base.BaseXMLUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A configuration kept as the XML file fileName() in the "resources" folder of the work folder.
 */
public abstract class XMLFileManager implements XMLable {

    public abstract String fileName();

    /**
     * Reads the file into this object; false when it does not exist or cannot be read.
     */
    public boolean readXMLFile() {
        File file = getXMLFile();
        if (!file.exists()) {
            return false;
        }
        try {
            BaseXMLUtils.readXMLFile(new FileInputStream(file), this);
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Writes this object to the file; false when it cannot be written.
     */
    public boolean writeResource() {
        File file = getXMLFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            writeXML(writer);
            writer.flush();
            writer.close();
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    private File getXMLFile() {
        return new File(new File(WorkContext.getCurrent().getPath(), "resources"), fileName());
    }
}

package com.fr.base;

import com.fr.base.extension.FileExtension;
import com.fr.file.filetree.FileNode;
import com.fr.log.FineLogger;
import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's context: its logger, its report home (the work folder) and the files in it.
 */
public class FRContext {

    private static final CommonOperator COMMON_OPERATOR = new CommonOperator();
    private static final FileNodes FILE_NODES = new FileNodes();

    private FRContext() {
    }

    public static FineLogger getLogger() {
        return FineLoggerFactory.getLogger();
    }

    public static CommonOperator getCommonOperator() {
        return COMMON_OPERATOR;
    }

    public static FileNodes getFileNodes() {
        return FILE_NODES;
    }

    /**
     * Paths of the report home.
     */
    public static class CommonOperator {

        /**
         * The report home: the work folder, whose "reportlets" folder holds the templates.
         */
        public String getWebRootPath() {
            return WorkContext.getCurrent().getPath();
        }
    }

    /**
     * Lists the files of the work folder.
     */
    public static class FileNodes {

        /**
         * The folders and the files of that kind directly in the folder at path (relative to the
         * work folder), sorted by name; none if it is no folder.
         */
        public FileNode[] list(String path, FileExtension extension) {
            List<FileNode> nodes = new ArrayList<FileNode>();
            for (FileNode node : FileNode.list(path)) {
                if (node.isDirectory() || extension.matchExtension(node.getName())) {
                    nodes.add(node);
                }
            }
            return nodes.toArray(new FileNode[0]);
        }
    }
}

/*
 * Serves the stored output of a scheduled task in an HTTP response. flush first checks that the
 * task exists, that a result file exists and that the result-file array is not empty, throwing at
 * the first check that fails. It then passes the request parameters currentRes and fireTime and
 * the current user to ScheduleUtils.getCurrentShowResFile to choose one result, lists that
 * result's files and renders the first .cpr or .frr entry. A .cpr file is shown through an
 * FSOutputReportlet, after its generated parameters are copied into request attributes; any other
 * matching file is shown through an FSFormlet.
 */
package com.fr;

import com.fr.fs.web.DirectOutputFileProcessor;
import com.fr.fs.web.NoScheduleResultPrivilegeException;
import com.fr.general.Inter;
import com.fr.schedule.output.ScheduleResultFile;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.schedule.web.FSOutputReportlet;
import com.fr.stable.ArrayUtils;
import com.fr.web.WebletDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.web.weblet.FSFormlet;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleDirectOutputFileProcessor implements DirectOutputFileProcessor {
    private static final String CPR_SUFFIX = ".cpr";
    private static final String FRR_SUFFIX = ".frr";

    public ScheduleDirectOutputFileProcessor() {
    }

    /**
     * Returns true only when a .cpr or .frr file was found and rendered, and false when the chosen
     * result holds none. A missing task or result file raises a RuntimeException with a localized
     * message, and an empty result array raises NoScheduleResultPrivilegeException.
     */
    public boolean flush(String linkName, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String currentPath = WebUtils.getHTTPRequestParameter(request, "currentRes");
        String currentFireTime = WebUtils.getHTTPRequestParameter(request, "fireTime");
        String currentUserName = ScheduleUtils.getCurrentUserName(request);
        if (!ScheduleUtils.hasTask(linkName)) {
            throw new RuntimeException(Inter.getLocText("FS-Schedule_List_Task_404"));
        } else {
            ScheduleResultFile resultFile = ScheduleUtils.getResultPath(request, linkName, currentUserName);
            if (!resultFile.isExistResFile()) {
                throw new RuntimeException(Inter.getLocText("FS-Schedule_List_File_404"));
            } else {
                File[] ff = resultFile.getResultFiles();
                if (ff.length == 0) {
                    throw new NoScheduleResultPrivilegeException();
                } else {
                    return this.getCPRFFile2show(ScheduleUtils.getCurrentShowResFile(currentUserName, currentPath, currentFireTime, linkName, ff).listFiles(), request, response);
                }
            }
        }
    }

    /**
     * Files are checked in listing order, and the loop stops after the first match, so only one
     * file is ever rendered. An empty listing leaves hasFile false.
     */
    private boolean getCPRFFile2show(File[] singleSubFileList, HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean hasFile = false;
        if (ArrayUtils.isNotEmpty(singleSubFileList)) {
            for (File item : singleSubFileList) {
                if (item.getName().endsWith(CPR_SUFFIX) || item.getName().endsWith(FRR_SUFFIX)) {
                    hasFile = true;
                    this.processFile2Show(item, request, response);
                    break;
                }
            }
        }

        return hasFile;
    }

    private void processFile2Show(File file2show, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (file2show.getName().endsWith(CPR_SUFFIX)) {
            FSOutputReportlet fsOutputReportlet = new FSOutputReportlet(file2show.getAbsolutePath(), file2show.getName());
            // The parameters are put into request attributes before dealWithWeblet runs so that
            // the report can read them during that call.
            Map parameterList = fsOutputReportlet.generatorParameters4CRPFile();
            for (Object key : parameterList.keySet()) {
                String keyName = key.toString();
                request.setAttribute(keyName, parameterList.get(keyName));
            }

            WebletDealWith.dealWithWeblet(request, response, fsOutputReportlet);
        } else {
            // Because getCPRFFile2show only passes .cpr and .frr files, any file that reaches this
            // branch ends with .frr.
            WebletDealWith.dealWithWeblet(request, response, new FSFormlet(file2show.getAbsolutePath()));
        }

    }
}

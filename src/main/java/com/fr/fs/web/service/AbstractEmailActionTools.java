/*
 * Helpers for email-sending actions. They map a format name, compared without regard to case, to
 * an exporter, an export record type and a file extension, and they pick the attachment name from
 * the request or from the report's web title. They also build an HTML body whose style block holds
 * only the CSS rules the report's tags use. A subclass sets writer, sessionIDInfor and attachFile
 * itself. getAttachFileName and the Excel branch of getAttachFileFormat read sessionIDInfor, so it
 * must be assigned before either is called. Each writer method does nothing while writer is null,
 * and closePrintWriter belongs after the status line has been written.
 */
package com.fr.fs.web.service;

import com.fr.base.ExcelUtils;
import com.fr.fs.base.FSEmailCssHolder;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.LazyPage;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.web.core.actions.TemplateTagFactory;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reserve.ExcelOperate;
import com.fr.web.core.reserve.PDFExporterFactory;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractEmailActionTools {
    /**
     * Base name used for the attachment when nothing else sets one.
     */
    protected String fileName = "report";
    protected PrintWriter writer;
    /**
     * Session whose web title and shown workbook feed getAttachFileName and getAttachFileFormat;
     * it stays null until a subclass assigns it, and those methods dereference it without a check.
     */
    protected ReportSessionIDInfor sessionIDInfor = null;
    protected File attachFile = null;

    /**
     * 发送失败通知客户端
     */
    protected void getPrintWriterWhileSendFailed() {
        if (writer == null) {
            return;
        }
        // The client receives the single line {"status":"error"}, and the success method below
        // sends {"status":"success"} the same way.
        writer.println("{\"status\":\"error\"}");
    }

    /**
     * 发送成功
     */
    protected void getPrintWriterSuccessful() {
        if (writer == null) {
            return;
        }
        writer.println("{\"status\":\"success\"}");
    }

    /**
     * 关闭 writer
     */
    protected void closePrintWriter() {
        if (writer == null) {
            return;
        }
        // Flushing before closing pushes any buffered status line out to the client.
        writer.flush();
        writer.close();
    }

    /**
     * 得到要导出为哪种格式
     *
     * @param formatName 导出的名称
     * @return 对应的导出器
     */
    protected AppExporter getExporterFormat(String formatName, HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        // formatName must not be null, since equalsIgnoreCase is called on it; matching ignores
        // case, so "pdf" and "PDF" both select the PDF exporter.
        if (formatName.equalsIgnoreCase("PDF")) {
            return PDFExporterFactory.getPDFExporter();
        }
        if (formatName.equalsIgnoreCase("Excel")) {
            // The Excel exporter is built for each call from the request and the session passed
            // in, not from the sessionIDInfor field.
            return new ExcelOperate().createExcelExporter(req, sessionIDInfor);
        }
        if (formatName.equalsIgnoreCase("SVG")) {
            return new SVGExporter();
        }
        if (formatName.equalsIgnoreCase("CSV")) {
            return new CSVExporter();
        }
        if (formatName.equalsIgnoreCase("Text")) {
            return new TextExporter();
        }
        if (formatName.equalsIgnoreCase("Word")) {
            return new WordExporter();
        }
        if (formatName.equalsIgnoreCase("Html")) {
            return new HTMLExporter();
        }
        // Any unsupported name yields null, so callers must check the result before exporting.
        return null;
    }

    /**
     * 得到导出类型
     *
     * @param formatName 导出名称
     * @return 导出类型枚举类DeclareRecordType
     */
    protected DeclareRecordType getExporterType(String formatName) {
        // Accepts the same seven names as getExporterFormat, in the same order, so a name that has
        // an exporter also has a record type.
        if (formatName.equalsIgnoreCase("PDF")) {
            return DeclareRecordType.EXPORT_TYPE_PDF;
        }
        if (formatName.equalsIgnoreCase("Excel")) {
            // Excel is recorded as the original Excel export type.
            return DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
        }
        if (formatName.equalsIgnoreCase("SVG")) {
            return DeclareRecordType.EXPORT_TYPE_SVG;
        }
        if (formatName.equalsIgnoreCase("CSV")) {
            return DeclareRecordType.EXPORT_TYPE_CSV;
        }
        if (formatName.equalsIgnoreCase("Text")) {
            return DeclareRecordType.EXPORT_TYPE_TEXT;
        }
        if (formatName.equalsIgnoreCase("Word")) {
            return DeclareRecordType.EXPORT_TYPE_WORD;
        }
        if (formatName.equalsIgnoreCase("Html")) {
            return DeclareRecordType.EXPORT_TYPE_HTML;
        }
        return null;
    }

    /**
     * 得到附带文件的名称, 未指定时取报表标题
     *
     * @return 附带文件的名称
     */
    protected String getAttachFileName(HttpServletRequest req) throws Exception {
        // A non-empty __filename__ request parameter takes priority over the report title.
        String attachName = WebUtils.getHTTPRequestParameter(req, "__filename__");
        if (StringUtils.isEmpty(attachName)) {
            // Whitespace and commas in the title become underscores, e.g. "Sales Q1,2024" becomes
            // "Sales_Q1_2024".
            attachName = sessionIDInfor.getWebTitle().replaceAll("\\s", "_").replaceAll(",", "_");
        }
        return attachName;
    }

    /**
     * 得到附带文件的格式
     *
     * @return 附带文件的格式后缀名
     */
    protected String getAttachFileFormat(String formatName) {
        if (formatName.equalsIgnoreCase("PDF")) {
            return "pdf";
        }
        if (formatName.equalsIgnoreCase("Excel")) {
            // Reads the shown workbook of the sessionIDInfor field rather than any session
            // argument.
            ResultWorkBook wb = sessionIDInfor.getWorkBook2Show();
            boolean hasLargePage = false;
            // One LazyPage report anywhere in the workbook is enough to choose zip, so the loop
            // stops at the first one.
            for (int i = 0; i < wb.getReportCount(); i++) {
                if (wb.getResultReport(i) instanceof LazyPage) {
                    hasLargePage = true;
                    break;
                }
            }

            if (hasLargePage) {
                return "zip";
            } else {
                // Chooses xlsx when the POI third-party jar check passes, otherwise xls.
                return ExcelUtils.checkThirdJarSupportPOI() ? "xlsx" : "xls";
            }
        }
        if (formatName.equalsIgnoreCase("SVG")) {
            return "svg";
        }
        // Every casing of html matches here, so HTML output gets the zip extension.
        if (formatName.equalsIgnoreCase("HTML")) {
            return "zip";
        }
        if (formatName.equalsIgnoreCase("CSV")) {
            return "csv";
        }
        if (formatName.equalsIgnoreCase("Text")) {
            return "txt";
        }
        if (formatName.equalsIgnoreCase("Word")) {
            return "doc";
        }
        if (formatName.equalsIgnoreCase("Html")) {
            return "html";
        }
        return null;
    }

    /**
     * 创建html格式
     */
    protected String exportTemplateAsHtml(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        // fill report css
        Map<String, String> cssMap = FSEmailCssHolder.getInstance().getCssMap("/com/fr/web/core/css/report.core.css");
        // Collects single class names after the space-separated class strings have been split.
        Set<String> clsSet = new HashSet<String>();
        Tag tag = TemplateTagFactory.getInstance().createTag(req, sessionIDInfor);
        // Each entry is one tag's whole class list string, e.g. "x-table cell", which the loop
        // splits into "x-table" and "cell".
        Set<String> classSet = getAllClsGroup(tag);
        for (String className : classSet) {
            clsSet.addAll(Arrays.asList(className.split(" ")));
        }

        StringBuffer buf = new StringBuffer();
        for (String name : clsSet) {
            // Rules are looked up by the selector "." + name; classes with no rule or an empty
            // rule add nothing.
            String css = cssMap.get("." + name);
            if (StringUtils.isNotEmpty(css)) {
                buf.append(css);
            }
        }
        // These fixed rules come after the per-class rules in the style block.
        buf.append("table.x-table{overflow:visible;line-height:1;}");
        buf.append("td{line-height:1 !important;}");
        // The style block comes first and is followed by the tag's HTML text.
        return "<style type=\"text/css\" id=\"_fr_content_style\">\n" + buf + "</style>\n" + tag;
    }

    /**
     * Walks the tag tree depth-first and returns the union of the class list strings of this tag
     * and every nested Tag; children that are not Tags are skipped, and a null tag gives an empty
     * set.
     */
    private Set<String> getAllClsGroup(Tag tag) {
        Set<String> clsSet = new HashSet<String>();
        if (tag != null) {
            clsSet.add(tag.getClassList().toString());
            List subList = tag.getSubHtmlList();
            if (subList != null) {
                for (int i = 0; i < subList.size(); i++) {
                    Object o = subList.get(i);
                    if (o instanceof Tag) {
                        clsSet.addAll(getAllClsGroup((Tag) o));
                    }
                }
            }
        }
        return clsSet;
    }
}

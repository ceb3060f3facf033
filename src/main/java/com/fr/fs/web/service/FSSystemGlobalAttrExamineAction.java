/*
 * Scans every .cpt template under the "reportlets" tree for cell styles whose style_name is not
 * among the globally configured style names. It answers the "globalattr" command with a JSON array
 * of {cpt_name, style_name} findings. First the configured names are gathered into a static list
 * and the static result array is reset. A recursive walk then parses each template with DOM and
 * appends one entry per unknown style reference. A template that cannot be read or parsed is
 * reported with style_name false, and the scan goes on.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.extension.FileExtension;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FSSystemGlobalAttrExamineAction extends ActionNoSessionCMD {

    /**
     * Per-request working state kept in static fields. actionCMD fills both, and
     * examCptsForGlobalAttrs reads the list and appends to the array, so the walk must start only
     * after both are reset.
     */
    private static List nameStyleList;
    private static JSONArray globalAttrResult = new JSONArray();

    @Override
    public String getCMD() {
        return "globalattr";
    }

    @Override
    public synchronized void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 9L)) {
            throw new NoPrivilegeException();
        }
        VT4FR.AIOperation.checkSupport();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        nameStyleList = getAllNameStyle();
        // A fresh array for each call; without it, findings from earlier scans would appear again
        // in this response.
        globalAttrResult = new JSONArray();
        examCptsForGlobalAttrs("reportlets");
        pw.print(BaseUtils.jsonEncode(globalAttrResult));
        pw.flush();
        pw.close();
    }

    private List getAllNameStyle() {
        List nameStyleLs = new ArrayList();
        // With no styles configured the list stays empty, so every style_name found in a template
        // is reported.
        if (ConfigManager.getProviderInstance().hasStyle()) {
            for (Iterator nIt = ConfigManager.getProviderInstance().getStyleNameIterator(); nIt.hasNext();) {
                nameStyleLs.add(nIt.next());
            }
        }
        return nameStyleLs;
    }

    // 递归检查模板中引用了未定义全局样式的单元格样式
    private void examCptsForGlobalAttrs(String path) throws Exception {
        // Entries that are directories are handled by the else branch, which recurses with the
        // joined child path, for example "reportlets" and then "reportlets/sales".
        FileNode[] fileNodes = FRContext.getFileNodes().list(path, FileExtension.CPT);
        for (int i = 0; i < fileNodes.length; i++) {
            if (!fileNodes[i].isDirectory()) {
                JSONObject jo = new JSONObject();
                try {
                    DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
                    // 禁止外部实体，防止XXE
                    domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    domfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    domfac.setXIncludeAware(false);
                    domfac.setExpandEntityReferences(false);
                    DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                    // The template is read straight from disk by joining the work directory, the
                    // relative path and the file name.
                    Document doc = dombuilder.parse(new File(StableUtils.pathJoin(StableUtils.pathJoin(WorkContext.getCurrent().getPath(), path), fileNodes[i].getName())));
                    Element root = doc.getDocumentElement();
                    // Only direct children of the root named StyleList are examined, and within
                    // those only direct Style children. A Style without a style_name attribute is
                    // never reported.
                    for (Node cptChild = root.getFirstChild(); cptChild != null; cptChild = cptChild.getNextSibling()) {
                        if ("StyleList".equals(cptChild.getNodeName())) {
                            NodeList styleNodeList = cptChild.getChildNodes();
                            for (int j = 0; j < styleNodeList.getLength(); j++) {
                                Node styleNode = styleNodeList.item(j);
                                if ("Style".equals(styleNode.getNodeName())) {
                                    Node styleAtt = styleNode.getAttributes().getNamedItem("style_name");
                                    if (styleAtt != null) {
                                        String styleName = styleAtt.getNodeValue();
                                        if (!nameStyleList.contains(styleName)) {
                                            JSONObject styleJo = new JSONObject();
                                            styleJo.put("cpt_name", path + '/' + fileNodes[i].getName());
                                            styleJo.put("style_name", styleName);
                                            globalAttrResult.put(styleJo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure for a single file, including a parse error, is recorded here
                    // with style_name false, and the loop continues with the next file.
                    jo.put("cpt_name", path + '/' + fileNodes[i].getName());
                    jo.put("style_name", false);
                    globalAttrResult.put(jo);
                }
            } else {
                examCptsForGlobalAttrs(StableUtils.pathJoin(path, fileNodes[i].getName()));
            }
        }
    }
}

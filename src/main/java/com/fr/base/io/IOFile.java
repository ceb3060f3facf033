/*
 * Abstract base for template files that write themselves as XML and carry a set of attribute marks
 * keyed by XML tag. export writes the subclass's open tag and main content, then the design data
 * (designer version and preview type), then each attribute mark. The finished bytes are encoded by
 * XMLEncryptUtils and copied to the caller's stream. On the reading side, subclasses hand child
 * nodes to readDesign and readExtra. readExtra matches the node's tag against mark prototypes from
 * plugins and from EmbeddedIOFileAttrMarkManager, and stores a clone that has read the node.
 */
package com.fr.base.io;

import com.fr.base.FRContext;
import com.fr.base.iofile.EmbeddedIOFileAttrMarkManager;
import com.fr.data.AbstractTableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class IOFile extends AbstractTableDataSource implements BaseBook {
    /**
     * Stays null until readDesign meets a DesignerVersion attribute or setDesignerVersion is
     * called.
     */
    private String designerVersion = null;
    private XMLVersion xmlVersion = null;
    private String templateID = null;

    /**
     * Holds one of the four constants below. It starts at 0, which is DEFAULT_PREVIEW_TYPE.
     */
    private int previewType;
    public static final int DEFAULT_PREVIEW_TYPE = 0; //反向兼容，默认为设计模式
    public static final int WRITE_PREVIEW_TYPE = 1;  //填报模式
    public static final int ANA_PREVIEW_TYPE = 2;  //分析模式
    public static final int WRITE_ENHANCE_PREVIEW_TYPE = 3;  //增强填报模式

    /**
     * Created lazily, so it can be null. Keys are each mark's xmlTag(), so adding a second mark
     * with the same tag replaces the first.
     */
    private Map<String, IOFileAttrMark> attrMarkMap;

    public IOFile() {

    }

    public void addAttrMark(IOFileAttrMark attrMark) {
        if (attrMarkMap == null) {
            attrMarkMap = new HashMap<String, IOFileAttrMark>(8);
        }

        attrMarkMap.put(attrMark.xmlTag(), attrMark);
    }

    /**
     * The cast is unchecked, so a T that does not match the stored mark's type fails with
     * ClassCastException where the caller assigns the result. Returns null when no map exists or
     * the tag is absent.
     */
    public <T extends IOFileAttrMark> T getAttrMark(String xmlTag) {
        if (attrMarkMap == null) {
            return null;
        }

        return (T)attrMarkMap.get(xmlTag);
    }

    /**
     * Creates an empty map instead of returning null, so callers always get an iterator. The
     * iterator runs over the map's live key set.
     */
    public Iterator<String> getAllMarkName() {
        if (attrMarkMap == null) {
            attrMarkMap = new HashMap<String, IOFileAttrMark>();
        }

        return attrMarkMap.keySet().iterator();
    }

    public abstract void readStream(InputStream stream) throws Exception;

    protected abstract String openTag();

    protected abstract void mainContent(XMLPrintWriter writer);

    /**
     * The whole document is built in memory first because the encoder takes a complete input
     * stream. The method closes the caller's outputStream, so nothing more can be written to it
     * afterwards. It always returns true; any failure surfaces as an exception.
     */
    public boolean export(OutputStream outputStream) throws Exception {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(byteArrayOutputStream);
        writer.startTAG(this.openTag());
        this.mainContent(writer);
        this.writeDesign(writer);
        this.writeExtra(writer);
        writer.end();
        writer.flush();
        writer.close();
        // The encoded stream is drained one byte at a time into a second buffer, and that buffer
        // is then written to the caller's stream in one step.
        InputStream encodeInputStream = XMLEncryptUtils.encodeInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        int readByte;
        while ((readByte = encodeInputStream.read()) != -1) {
            bin.write(readByte);
        }
        bin.writeTo(outputStream);
        outputStream.flush();
        outputStream.close();
        bin.flush();
        bin.close();
        return true;
    }

    /**
     * Acts only on child nodes. A PreviewType of 0 or a missing attribute leaves the field
     * unchanged, so a value set earlier survives. A designer version newer than the running one is
     * kept, but an error is logged.
     */
    protected void readDesign(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String designerVersion = reader.getAttrAsString("DesignerVersion", null);
        if (designerVersion!=null) {
            this.designerVersion = designerVersion;
            if (isHigherThanCurrent(this.designerVersion)) {
                FRContext.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Core_Template_Version_Warning"));
            }
        }
        int previewType = reader.getAttrAsInt("PreviewType", IOFile.DEFAULT_PREVIEW_TYPE);
        if (previewType != IOFile.DEFAULT_PREVIEW_TYPE){
            this.previewType = previewType;
        }

    }

    /**
     * A blank version yields false. Otherwise the result is true only when ComparatorUtils.compare
     * ranks the given version above ProductConstants.DESIGNER_VERSION.
     */
    protected boolean isHigherThanCurrent(String designerVersion){
        if(StringUtils.isBlank(designerVersion)) {
            return false;
        }
        if(ComparatorUtils.compare(designerVersion, ProductConstants.DESIGNER_VERSION)>0){
            return true;
        }
        return false;
    }

    protected void writeDesign(XMLPrintWriter writer) {
        // Writes the running designer's version, not the stored designerVersion field, so each
        // export stamps the template with the current version.
        writer.startTAG("DesignerVersion").attr("DesignerVersion",ProductConstants.DESIGNER_VERSION);
        writer.end();

        writer.startTAG("PreviewType").attr("PreviewType",this.previewType);
        writer.end();
    }

    /**
     * Prototypes are gathered into a HashSet, so entries that are equal collapse to one. Each
     * prototype whose tag matches is cloned before it reads the node, which leaves the shared
     * prototypes unchanged. If several prototypes share a tag, each one is added, and the last one
     * added in set order stays in the map.
     */
    protected void readExtra(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            Set<IOFileAttrMark> fileAttrMarkSet = new HashSet<IOFileAttrMark>();

            // 读取插件注册进来的IOFileAttrMark
            ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
            if (extraClassManager != null) {
                fileAttrMarkSet.addAll(extraClassManager.getArray("IOFileAttrMark"));
            }
            fileAttrMarkSet.addAll(Arrays.asList(EmbeddedIOFileAttrMarkManager.getAll()));

            for (IOFileAttrMark fileAttrMark : fileAttrMarkSet) {
                if (tagName.equals(fileAttrMark.xmlTag())) {
                    IOFileAttrMark attrMark = fileAttrMark.clone();
                    reader.readXMLObject(attrMark);
                    addAttrMark(attrMark);
                }
            }
        }
    }

    /**
     * Each mark is written under its map key. Nothing is written while the map is null.
     */
    protected void writeExtra(XMLPrintWriter writer) {
        if (attrMarkMap == null) {
            return;
        }

        Set<Map.Entry<String, IOFileAttrMark>> set = attrMarkMap.entrySet();
        for(Map.Entry<String, IOFileAttrMark> ent : set) {
            GeneralXMLTools.writeXMLable(writer, ent.getValue(), ent.getKey());
        }
    }

    /**
     * Marks are cloned one by one, so the copy's marks can change without affecting this file's
     * marks. All other fields come from super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        IOFile io = (IOFile) super.clone();
        if (attrMarkMap != null) {
            Map<String, IOFileAttrMark> newMap = new HashMap<String, IOFileAttrMark>();
            Map.Entry<String, IOFileAttrMark> entry;
            for (Iterator<Map.Entry<String, IOFileAttrMark>> itr = attrMarkMap.entrySet().iterator(); itr.hasNext(); ) {
                entry = itr.next();
                newMap.put(entry.getKey(), entry.getValue().clone());
            }
            io.attrMarkMap = newMap;
        }

        return io;
    }

    /**
     * 返回文件后缀
     * @return 后缀
     */
    public String suffix() {
        // Returns the empty string unless a subclass overrides it.
        return "";
    }

    /**
     * 获得模板的版本
     * @return 版本
     */
    @Deprecated
    public String getXMLDesignerVersion() {
        return getDesignerVersion();
    }

    public String getDesignerVersion() {
        return designerVersion;
    }

    /**
     * 
     * @param designerVersion designer version
     */
    public void setDesignerVersion(String designerVersion) {
        this.designerVersion = designerVersion;
    }

    /**
     * getTemplateID
     *
     * @return TemplateID
     */
    public String getTemplateID() {
        return templateID;
    }

    /**
     * setTemplateID
     *
     * @param templateID templateID
     */
    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    @Override
    public XMLVersion getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(XMLVersion version) {
        this.xmlVersion = version;
    }
}

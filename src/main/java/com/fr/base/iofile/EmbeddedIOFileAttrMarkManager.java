package com.fr.base.iofile;

import com.fr.base.iofile.attr.DesignBanCopyAttrMark;
import com.fr.base.iofile.attr.EncryptAttrMark;
import com.fr.base.iofile.attr.MobileOnlyTemplateAttrMark;
import com.fr.base.iofile.attr.SharableAttrMark;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.stable.fun.IOFileAttrMark;

/**
 * The attribute marks built into the platform. A template reader finds a mark here by its tag and
 * reads a clone of it, so these instances stay unchanged.
 */
public class EmbeddedIOFileAttrMarkManager {

    private static final IOFileAttrMark[] MARKS = {
            new DesignBanCopyAttrMark(),
            new EncryptAttrMark(),
            new MobileOnlyTemplateAttrMark(),
            new SharableAttrMark(),
            new TemplateIdAttrMark(""),
            new WatermarkAttr()
    };

    private EmbeddedIOFileAttrMarkManager() {
    }

    public static IOFileAttrMark[] getAll() {
        return MARKS.clone();
    }
}

/*
 * Round-trip tests of template attribute marks. Each test points fr.work at a temporary folder,
 * exports a WorkBook into its reportlets folder, and reads it back with TemplateWorkBookIO by its
 * name relative to that folder. The first test checks that five marks and the preview type keep
 * their values, including a watermark with XML-special characters. The second checks that a
 * watermark formula is saved unevaluated. countMarks counts marks through the mark-name iterator.
 */
package com.fr.base.io;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.iofile.attr.DesignBanCopyAttrMark;
import com.fr.base.iofile.attr.MobileOnlyTemplateAttrMark;
import com.fr.base.iofile.attr.SharableAttrMark;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.script.Calculator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A template's attribute marks written by IOFile's export and read back as the platform reads a
 * template from the reportlets folder.
 */
class IOFileTest {

    @Test
    void exportedMarksReadBackIntact(@TempDir Path work) throws Exception {
        // WorkContext.getPath reads this property on every call, so the new temporary folder takes
        // effect for the read below.
        System.setProperty("fr.work", work.toString());
        Files.createDirectories(work.resolve("reportlets"));

        WorkBook book = new WorkBook();
        book.addAttrMark(new TemplateIdAttrMark("tpl-42"));
        book.addAttrMark(new SharableAttrMark(true));
        book.addAttrMark(new DesignBanCopyAttrMark());
        book.addAttrMark(new MobileOnlyTemplateAttrMark());
        WatermarkAttr watermark = new WatermarkAttr();
        // The angle brackets and the ampersand check that the text is escaped on export and
        // restored on read.
        watermark.setText("secret <a&b>");
        watermark.setFontSize(31);
        watermark.setColor(new Color(200, 10, 20));
        // The assertFalse after the read checks that a false valid flag survives the round trip.
        watermark.setValid(false);
        book.addAttrMark(watermark);
        book.setPreviewType(IOFile.WRITE_PREVIEW_TYPE);
        assertTrue(book.export(new FileOutputStream(work.resolve("reportlets/marks.cpt").toFile())));

        WorkBook read = TemplateWorkBookIO.readTemplateWorkBook("marks.cpt");
        assertEquals("tpl-42", read.<TemplateIdAttrMark>getAttrMark(TemplateIdAttrMark.XML_TAG).getTemplateId());
        assertTrue(read.<SharableAttrMark>getAttrMark(SharableAttrMark.XML_TAG).shared);
        assertNotNull(read.getAttrMark(DesignBanCopyAttrMark.XML_TAG));
        assertNotNull(read.getAttrMark(MobileOnlyTemplateAttrMark.XML_TAG));
        WatermarkAttr readWatermark = read.getAttrMark(WatermarkAttr.XML_TAG);
        assertEquals("secret <a&b>", readWatermark.getText());
        assertEquals(31, readWatermark.getFontSize());
        assertEquals(watermark.getColor(), readWatermark.getColor());
        assertFalse(readWatermark.isValid());
        assertEquals(IOFile.WRITE_PREVIEW_TYPE, read.getPreviewType());
        // Five marks were added, so a count of five also shows that reading added or duplicated
        // none.
        assertEquals(5, countMarks(read));
    }

    /**
     * Each caller's calculation evaluates the formula, and a template saved after one keeps the
     * formula rather than its result.
     */
    @Test
    void watermarkFormulaOutlivesItsResults(@TempDir Path work) throws Exception {
        System.setProperty("fr.work", work.toString());
        Files.createDirectories(work.resolve("reportlets"));

        WorkBook book = new WorkBook();
        WatermarkAttr watermark = new WatermarkAttr();
        watermark.setText("=$fine_username");
        book.addAttrMark(watermark);
        // calculateResultText replaces the visible text with the formula's result, here the value
        // that calculatorOf binds.
        watermark.calculateResultText(calculatorOf("ann"));
        assertEquals("ann", watermark.getText());
        // The second calculation gives bob rather than keeping ann, so the formula is still held
        // apart from the shown result.
        watermark.calculateResultText(calculatorOf("bob"));
        assertEquals("bob", watermark.getText());
        assertTrue(book.export(new FileOutputStream(work.resolve("reportlets/watermark.cpt").toFile())));

        WorkBook read = TemplateWorkBookIO.readTemplateWorkBook("watermark.cpt");
        WatermarkAttr readWatermark = read.getAttrMark(WatermarkAttr.XML_TAG);
        // The saved template holds the formula, although getText returned bob before the export.
        assertEquals("=$fine_username", readWatermark.getText());
        readWatermark.calculateResultText(calculatorOf("cid"));
        assertEquals("cid", readWatermark.getText());
    }

    private static Calculator calculatorOf(String username) {
        Calculator calculator = Calculator.createCalculator();
        // The name space binds the formula's $fine_username parameter to the given name.
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("fine_username", username)));
        return calculator;
    }

    private static int countMarks(IOFile file) {
        int count = 0;
        // The loop header advances the iterator itself, and the body only counts.
        for (java.util.Iterator<String> it = file.getAllMarkName(); it.hasNext(); it.next()) {
            count++;
        }
        return count;
    }
}

/*
 * Watermark attribute mark that wraps a WatermarkData and keeps its text as a formula. The
 * WatermarkData constructor clones the given data and rewrites its text into a formula.
 * calculateResultText evaluates that formula and caches the result in resultText. getText,
 * createJSONConfig, writeXML, equals and hashCode all use the cached result, and setText clears
 * it. The XML form holds font size, RGB color, the valid flag, the cached result when there is
 * one, and the formula itself in a Text child.
 */
package com.fr.base.iofile.attr;

import com.fr.decision.security.WatermarkData;
import com.fr.decision.security.WatermarkTextType;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 水印信息，可以是文字水印，xml标签为WatermarkAttr，
 * 所有属性标签都在WatermarkAttr下<br/>
 * <p/>
 */

@EnableMetrics
public class WatermarkAttr extends AbstractIOFileAttrMark {
    public static final String XML_TAG = "WatermarkAttr";
    private static final String TEXT_TAG = "Text";
    /**
     * Replaces the stored color's own alpha in getColor, giving 25 out of 255.
     */
    private static final int ALPHA = 25;

    private static final long serialVersionUID = 7753960898492887656L;
    private static final String FORMULA_PREFIX = "=";
    //当显示时间时，公式为now()
    private static final String FORMULA_NOW = "=NOW()";
    //当显示用户名，公式为$fine_username
    private static final String FORMULA_USERNAME = "=$fine_username";
    //当显示ip时，公式为getip();
    private static final String FORMULA_IP = "=GetIP()";
    /**
     * When built from given data this is a private clone, so later changes to the caller's object
     * do not reach it.
     */
    private WatermarkData watermarkData;
    private boolean valid = true;
    /**
     * Null means the formula has not been evaluated or has been cleared by setText.
     */
    private String resultText;

    public WatermarkAttr() {
        watermarkData = new WatermarkData();
    }

    /**
     * If cloning fails, a default WatermarkData is used, and it is validated like any other.
     */
    public WatermarkAttr(WatermarkData watermarkData) {
        try {
            this.watermarkData = (WatermarkData) watermarkData.clone();
        } catch (CloneNotSupportedException e) {
            this.watermarkData = new WatermarkData();
        }
        validateWatermarkData();
    }

    /**
     * Runs only from the WatermarkData constructor; the no-arg constructor and readXML skip it. A
     * FORMULA text A1 becomes =A1. A TIME type becomes =NOW(), a USERNAME type becomes
     * =$fine_username, and any other type becomes =GetIP(). In each of these non-formula cases the
     * type is switched to FORMULA.
     */
    private void validateWatermarkData() {
        WatermarkTextType textType = watermarkData.getTextType();
        if (WatermarkTextType.FORMULA.equals(textType)) {
            String text = watermarkData.getText();
            if (!text.startsWith(FORMULA_PREFIX)) {
                watermarkData.setText(FORMULA_PREFIX + text);
            }

        } else {
            if (WatermarkTextType.TIME.equals(textType)) {
                watermarkData.setText(FORMULA_NOW);
            } else if (WatermarkTextType.USERNAME.equals(textType)) {
                watermarkData.setText(FORMULA_USERNAME);
            } else {
                // 默认ip
                watermarkData.setText(FORMULA_IP);
            }
            watermarkData.setTextType(WatermarkTextType.FORMULA);
        }

    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }


    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                // Defaults are font size 20 and color 0, which is black. new Color(int) ignores
                // the alpha byte, so an alpha written through getRGB is not restored on reading.
                int fontSize = reader.getAttrAsInt("fontSize", 20);
                int color = reader.getAttrAsInt("color", 0);
                boolean valid = reader.getAttrAsBoolean("valid", true);
                Color c = new Color(color);
                setFontSize(fontSize);
                setColor(c);
                setValid(valid);
                // A later text attribute or Text child calls setText and clears this again, so the
                // read formula is calculated anew.
                resultText = reader.getAttrAsString("resultText",null);
                if (reader.getAttrs().keySet().contains("text")) {
                    setText(reader.getAttrAsString("text", ""));
                }
            } else if (TEXT_TAG.equals(tagName)) {
                // A Text child with a null value leaves the current text unchanged.
                String text = reader.getElementValue();
                if (text != null) {
                    setText(text);
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

        // Writes the stored color, not the alpha-25 copy that getColor returns.
        writer.startTAG(XML_TAG).attr("fontSize", watermarkData.getFontSize())
                .attr("color", watermarkData.getColor().getRGB()).attr("valid", isValid());
        if (resultText!=null) {
            writer.attr("resultText", resultText);
        }
        // The Text node holds the formula, not the evaluated result.
        writer.startTAG(TEXT_TAG).textNode(watermarkData.getText()).end();
        writer.end();
    }

    public boolean isEmpty() {
        // Checks the formula text only, so an evaluated result does not affect emptiness.
        return StringUtils.isEmpty(watermarkData.getText());
    }

    public String getText() {
        // A cached result takes priority over the formula.
        if(resultText!=null) {
            return resultText;
        }
        return watermarkData.getText();
    }

    public void calculateResultText(Calculator calculator){
        // Evaluates only when a calculator is given and StableUtils.canBeFormula accepts the text.
        // On error, resultText keeps its old value. Each call evaluates the formula, not an
        // earlier result.
        if(calculator!=null && StableUtils.canBeFormula(watermarkData.getText())) {
            try {
                resultText = calculator.evalValue(watermarkData.getText()).toString();
            } catch (UtilEvalError utilEvalError) {
                FineLoggerFactory.getLogger().error(utilEvalError.getMessage(), utilEvalError);
            }
        }
    }
    public void setText(String text) {
        watermarkData.setText(text);
        //需要重新计算
        resultText = null;
    }

    public int getFontSize() {
        return watermarkData.getFontSize();
    }

    public void setFontSize(int fontSize) {
        watermarkData.setFontSize(fontSize);
    }

    /**
     * Builds a new Color on each call, so changing the returned object has no effect on the mark.
     * For example, a stored (255,0,0) is returned as (255,0,0,25).
     */
    public Color getColor() {
        Color c = watermarkData.getColor();
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), ALPHA);
    }

    public void setColor(Color color) {
        watermarkData.setColor(color);
    }

    @Override
    @Focus(id = "com.fr.watermark", text = "FR-Engine_Watermark", source = Original.EMBED)
    public JSONObject createJSONConfig() {
        JSONObject result = JSONObject.create();
        // The text is HTML-encoded before it goes into the JSON. A JSONException is ignored, so
        // the object returned may hold only the keys put before the failure.
        String htmlText = CodeUtils.htmlEncode(getText());

        try {
            result.put("text", htmlText);
            result.put("fontSize", getFontSize());
            result.put("color", StableUtils.javaColorToCSSColor(getColor()));
        } catch (JSONException ignore) {
        }

        return result;
    }

    @Override
    public String xmlTag() {
        return XML_TAG;
    }

    @Override
    public WatermarkAttr clone() {
        // valid is copied and the data is cloned so the copy can change on its own. If cloning the
        // data fails, the error is only logged. resultText is copied only when it is set.
        WatermarkAttr resultWatermarkAttr = (WatermarkAttr) super.clone();
        resultWatermarkAttr.valid = valid;
        try {
            resultWatermarkAttr.watermarkData = (WatermarkData) this.watermarkData.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        if(resultText!=null) {
            resultWatermarkAttr.resultText = resultText;
        }
        return resultWatermarkAttr;
    }

    @Override
    public int hashCode() {
        // resultText is part of equality, so two marks with the same data differ once only one of
        // them has been evaluated.
        return AssistUtils.hashCode(watermarkData, valid, resultText);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WatermarkAttr &&
                AssistUtils.equals(this.watermarkData, ((WatermarkAttr) obj).watermarkData) &&
                AssistUtils.equals(this.valid, ((WatermarkAttr) obj).valid) &&
                AssistUtils.equals(resultText, ((WatermarkAttr) obj).resultText);
    }
}

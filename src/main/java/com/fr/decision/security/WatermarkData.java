/*
 * Holds one watermark's settings, which default to empty text, the formula type, size 20 and
 * black. Equality and hashing cover all four fields, so two objects with the same settings are
 * interchangeable as map keys.
 */
package com.fr.decision.security;

import java.awt.Color;
import java.util.Objects;

/**
 * A watermark's text, the kind of text, font size and colour.
 */
public class WatermarkData implements Cloneable {
    private String text = "";
    private WatermarkTextType textType = WatermarkTextType.FORMULA;
    private int fontSize = 20;
    private Color color = Color.BLACK;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public WatermarkTextType getTextType() {
        return textType;
    }

    public void setTextType(WatermarkTextType textType) {
        this.textType = textType;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, but it shares only the string, the enum constant and the Color;
        // setters replace these references rather than changing them, so setters on the copy leave
        // the original alone.
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null, and it lets a subclass compare equal.
        if (!(obj instanceof WatermarkData)) {
            return false;
        }
        WatermarkData other = (WatermarkData) obj;
        return Objects.equals(text, other.text) && textType == other.textType && fontSize == other.fontSize
                && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, textType, fontSize, color);
    }
}

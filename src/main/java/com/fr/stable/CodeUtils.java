package com.fr.stable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text encodings for URLs, cookies and HTML.
 */
public class CodeUtils {

    private static final String HEX = "0123456789ABCDEF";

    private CodeUtils() {
    }

    /**
     * Makes a text safe for a URL or a cookie while plain ASCII stays readable: every character
     * outside printable ASCII, and "%" itself, becomes %XX per UTF-8 byte. "报 a%" gives
     * "%E6%8A%A5%20a%25". {@link #cjkDecode} reverses it.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > ' ' && c < 0x7F && c != '%') {
                sb.append(c);
                continue;
            }
            int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
            for (byte b : text.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
            }
            i = end - 1;
        }
        return sb.toString();
    }

    /**
     * Turns each run of %XX back into its UTF-8 characters; a "%" not followed by two hex digits stays.
     */
    public static String cjkDecode(String text) {
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            int hi = i + 2 < text.length() && text.charAt(i) == '%' ? Character.digit(text.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(text.charAt(i + 2), 16) : -1;
            if (lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 2;
                continue;
            }
            sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).append(text.charAt(i));
            bytes.reset();
        }
        return sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).toString();
    }

    /**
     * Escapes the characters that HTML reads as markup; null gives "".
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}

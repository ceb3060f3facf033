package com.fr.decision.security;

/**
 * What a watermark's text shows: a formula, the time, the user's name or the IP.
 */
public enum WatermarkTextType {
    FORMULA, TIME, USERNAME, IP
}

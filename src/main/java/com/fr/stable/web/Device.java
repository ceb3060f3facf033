package com.fr.stable.web;

/**
 * The kind of device a request comes from.
 */
public enum Device {
    PC, MOBILE;

    public boolean isMobile() {
        return this == MOBILE;
    }
}

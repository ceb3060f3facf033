package com.fr.decision.mobile.terminal;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;

/**
 * The kind of terminal a sign-in comes from.
 */
public enum TerminalHandler {
    PC, MOBILE;

    public static TerminalHandler getTerminal(HttpServletRequest req, Device device) {
        return device != null && device.isMobile() ? MOBILE : PC;
    }
}

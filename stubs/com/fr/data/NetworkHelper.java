// Stand-in for the report/form engine (renderer): reads the client device and request parameters.
package com.fr.data;

import com.fr.stable.web.Device;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class NetworkHelper {

    private NetworkHelper() {
    }

    public static Device getDevice(HttpServletRequest req) {
        String agent = req.getHeader("User-Agent");
        return agent != null && (agent.contains("Mobile") || agent.contains("Android")) ? Device.MOBILE : Device.PC;
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        return WebUtils.getHTTPRequestIntParameter(req, name, defaultValue);
    }
}

// Stand-in for the report/form engine (renderer): the request a template session is answered for.
package com.fr.web;

import com.fr.data.NetworkHelper;
import com.fr.stable.web.Browser;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RepositoryDeal implements Repository {

    private final HttpServletRequest request;
    private final TemplateSessionIDInfo sessionIDInfo;

    public RepositoryDeal(HttpServletRequest request, TemplateSessionIDInfo sessionIDInfo) {
        this.request = request;
        this.sessionIDInfo = sessionIDInfo;
    }

    /**
     * The resolution (dots per inch) matters to a renderer that draws; the stand-in draws nothing.
     */
    public RepositoryDeal(HttpServletRequest request, TemplateSessionIDInfo sessionIDInfo, int resolution) {
        this(request, sessionIDInfo);
    }

    public String getSessionID() {
        return sessionIDInfo.getSessionID();
    }

    public HttpServletRequest getHttpServletRequest() {
        return request;
    }

    public Device getDevice() {
        return NetworkHelper.getDevice(request);
    }

    /**
     * Internet Explorer needs the line height of empty rows adjusted.
     */
    public Browser getBrowser() {
        String agent = request.getHeader("User-Agent");
        final boolean ie = agent != null && (agent.contains("MSIE") || agent.contains("Trident"));
        return new Browser() {
            public boolean needAdjustLineHeight() {
                return ie;
            }
        };
    }

    /**
     * The session's parameters with the request's over them.
     */
    public Map<String, Object> getReportParameterMap() {
        Map<String, Object> parameters = sessionIDInfo.getParameterMap4Execute();
        parameters.putAll(WebUtils.parameters4SessionIDInfor(request));
        return parameters;
    }
}

/*
 * Handles gen_parameter. It parses the parameters request value as a JSON array of name/value
 * objects and answers with plain text joining them as &name=value pairs, each side URL-encoded in
 * UTF-8.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.utils.WebUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the parameters (a JSON array of {"name":..,"value":..}) as the text a reportlet entry's
 * path carries them in: "&name=value" for each, URL encoded.
 */
public class FSEntryGenParameterAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "gen_parameter";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray parameters = new JSONArray(WebUtils.getHTTPRequestParameter(req, "parameters"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject parameter = parameters.getJSONObject(i);
            // Each pair gets a leading '&', so the text starts with '&' and is empty for an empty
            // array. For example, [{"name":"a b","value":"1"}] gives "&a+b=1". The name is
            // required through getString, while optString accepts a missing value.
            text.append('&').append(URLEncoder.encode(parameter.getString(TransmitParameters.NAME), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(parameter.optString(TransmitParameters.VALUE), StandardCharsets.UTF_8));
        }
        WebUtils.printAsString(res, text.toString());
    }
}

package com.fr.base.sms;

import com.fr.base.ConfigManager;
import com.fr.base.top.exception.ApiException;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.record.DBRecordXManager;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * The SMS service of the platform's cloud account (the bbsUsername setting), at the URL of the
 * system property fr.sms.url. GET URL/account?username= answers the account and GET
 * URL/send?username=&amp;mobile=&amp;content= sends one message; each answers a JSON object whose
 * status is "success", or else says why in msg. Every message sent is recorded in fr_smsrecord of
 * the log record database.
 */
public class SMSManager {

    private static final String DEFAULT_URL = "http://127.0.0.1:8077/sms";
    private static final int TIMEOUT = 5000;
    private static final String TEST_CONTENT = "This is a test message from the report server.";
    private static final SMSManager INSTANCE = new SMSManager();

    private SMSManager() {
    }

    public static SMSManager getInstance() {
        return INSTANCE;
    }

    private static String getServiceUrl() {
        return System.getProperty("fr.sms.url", DEFAULT_URL);
    }

    /**
     * Whether an SMS service is set.
     */
    public boolean isSMSFuncSupport() {
        return StringUtils.isNotEmpty(getServiceUrl());
    }

    /**
     * Adds what the SMS service tells of the account named by jo's "username": isSMSApplied,
     * balance (messages left) and isFree; a refusal goes in as status.
     */
    public void dealWithAccountJson(JSONObject jo) throws Exception {
        JSONObject account = call("account", "username", jo.optString("username"));
        if (!isSuccess(account)) {
            jo.put("status", account.optString("msg"));
            jo.put("isSMSApplied", false);
            return;
        }
        jo.put("isSMSApplied", account.optBoolean("applied"));
        jo.put("balance", account.optLong("balance"));
        jo.put("isFree", account.optBoolean("free"));
    }

    /**
     * Sends a test message to mobile and records it.
     *
     * @return the service's answer: status and msg
     * @throws ApiException when the service cannot be reached or answers no JSON
     */
    public JSONObject sendTestSMS(String mobile) {
        return send(mobile, TEST_CONTENT);
    }

    /**
     * Sends the content to mobile under the platform's cloud account and records it.
     *
     * @return the service's answer: status and msg
     * @throws ApiException when the service cannot be reached or answers no JSON
     */
    public JSONObject send(String mobile, String content) {
        String username = ConfigManager.getProviderInstance().getBbsUsername();
        JSONObject answer;
        try {
            answer = call("send", "username", username, "mobile", mobile, "content", content);
        } catch (ApiException e) {
            record(mobile, content, false, e.getMessage());
            throw e;
        }
        record(mobile, content, isSuccess(answer), answer.optString("msg"));
        return answer;
    }

    private static boolean isSuccess(JSONObject answer) {
        return "success".equals(answer.optString("status"));
    }

    private static JSONObject call(String path, String... nameValues) {
        StringBuilder url = new StringBuilder(getServiceUrl()).append('/').append(path);
        for (int i = 0; i < nameValues.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(StringUtils.isEmpty(nameValues[i + 1]) ? "" : nameValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpClient client = new HttpClient(url.toString());
        client.setTimeout(TIMEOUT);
        try {
            return new JSONObject(client.getResponseText());
        } catch (IOException | JSONException e) {
            throw new ApiException("SMS service " + getServiceUrl() + ": " + e.getMessage());
        }
    }

    private static void record(String mobile, String content, boolean result, String detail) {
        String sql = "INSERT INTO FR_SMSRECORD (RECEIVER, MOBILE, CONTENT, LOGTIME, \"RESULT\", DETAIL) VALUES (?, ?, ?, ?, ?, ?)";
        try (Connection connection = DBRecordXManager.getDB().createConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, mobile);
            statement.setString(2, mobile);
            statement.setString(3, content);
            statement.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            statement.setBoolean(5, result);
            statement.setString(6, detail);
            statement.executeUpdate();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}

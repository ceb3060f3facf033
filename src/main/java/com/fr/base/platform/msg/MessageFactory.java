package com.fr.base.platform.msg;

import com.fr.json.JSONObject;

/**
 * Builds a message of one kind from its JSON form.
 */
public interface MessageFactory {

    Message createMessageByJSONObject(String from, long sendTo, JSONObject jo) throws Exception;
}

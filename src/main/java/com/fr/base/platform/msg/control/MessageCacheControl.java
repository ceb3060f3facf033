package com.fr.base.platform.msg.control;

import com.fr.base.platform.msg.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the unread messages in memory, keyed by their type followed by their id
 * (e.g. "process_remind42"), so that new ones can be shown without a database read.
 */
public class MessageCacheControl {

    private static final MessageCacheControl INSTANCE = new MessageCacheControl();

    private final Map<String, Message> messages = new ConcurrentHashMap<String, Message>();

    private MessageCacheControl() {
    }

    public static MessageCacheControl getInstance() {
        return INSTANCE;
    }

    public void save(Message message) {
        messages.put(message.getType() + message.getId(), message);
    }

    /**
     * @return true: the key is no longer cached
     */
    public boolean delete(String key) {
        messages.remove(key);
        return true;
    }

    /**
     * Marks a cached message as shown; the message stays cached until it is read.
     */
    public boolean updateToasted(String key) {
        Message message = messages.get(key);
        if (message != null) {
            message.setToasted(true);
        }
        return true;
    }
}

package com.fr.base.platform.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * A message sent to one platform user. Each kind names itself by getType(); the fields are the
 * columns of the kind's table (GeneralMessageDataAccessObject.messageFieldColumnMapper).
 */
public abstract class Message implements Serializable {

    private static final long serialVersionUID = 2286457164766521310L;

    private long id = -1;
    private long userId = -1;
    private String sender;
    private String message;
    private String url;
    private boolean readed;
    private boolean toasted;
    private Date createTime = new Date();
    private String type = getType();

    public Message() {
    }

    /**
     * @param userId the user the message is sent to
     * @param sender the name of who sends it
     */
    public Message(long userId, String sender, String message, String url) {
        this.userId = userId;
        this.sender = sender;
        this.message = message;
        this.url = url;
    }

    /**
     * The kind of the message; with the id it keys the message in MessageCacheControl.
     */
    public abstract String getType();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setToasted(boolean toasted) {
        this.toasted = toasted;
    }
}

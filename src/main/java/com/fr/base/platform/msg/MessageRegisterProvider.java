package com.fr.base.platform.msg;

/**
 * Registers the kinds of message that a part of the platform sends.
 */
public interface MessageRegisterProvider {

    void registerMessages();
}

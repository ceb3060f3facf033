package com.fr.base;

/**
 * The settings of the SMTP server that the platform sends mail through.
 */
public interface EmailManagerProvider {

    String getMailHost();

    String getPort();

    String getEncryptionMethod();

    String getUser();

    String getPassword();

    String getFromEmailAddress();
}

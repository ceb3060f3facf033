/*
 * Keeps one lazily built instance whose fields mirror a Properties object loaded from the work
 * context's "email" settings. The constructor copies each stored key into the superclass and keeps
 * the superclass's current value when a key is absent. Each public setter first updates the
 * superclass field and then writes the key back through save, so the value in memory and the
 * stored settings change together.
 */
package com.fr.config;

import com.fr.base.EmailManager;
import com.fr.workspace.WorkContext;

import java.util.Properties;

/**
 * The platform's mail server settings, kept in resources/email.properties of the work folder and
 * handed out by ConfigManager.getEmailManager().
 */
public class EmailServerConfig extends EmailManager {

    private static final String FILE = "email";
    private static EmailServerConfig instance;

    private final Properties props;

    private EmailServerConfig() {
        // The superclass setters are called through super so that loading does not run the
        // overriding setters and write each value straight back to the settings.
        props = WorkContext.getCurrent().readSettings(FILE);
        super.setMailHost(props.getProperty("mailHost", getMailHost()));
        super.setPort(props.getProperty("port", getPort()));
        super.setEncryptionMethod(props.getProperty("encryptionMethod", getEncryptionMethod()));
        super.setUser(props.getProperty("user", getUser()));
        super.setPassword(props.getProperty("password", getPassword()));
        super.setFromEmailAddress(props.getProperty("fromEmailAddress", getFromEmailAddress()));
    }

    public static synchronized EmailServerConfig getInstance() {
        if (instance == null) {
            instance = new EmailServerConfig();
        }
        return instance;
    }

    private synchronized void save(String key, String value) {
        // Null becomes an empty string because Properties, being a Hashtable, rejects null values;
        // the whole set is written again on every single change.
        props.setProperty(key, value == null ? "" : value);
        WorkContext.getCurrent().writeSettings(FILE, props);
    }

    public void setMailHost(String mailHost) {
        super.setMailHost(mailHost);
        save("mailHost", mailHost);
    }

    public void setPort(String port) {
        super.setPort(port);
        save("port", port);
    }

    public void setEncryptionMethod(String encryptionMethod) {
        super.setEncryptionMethod(encryptionMethod);
        save("encryptionMethod", encryptionMethod);
    }

    public void setUser(String user) {
        super.setUser(user);
        save("user", user);
    }

    public void setPassword(String password) {
        super.setPassword(password);
        save("password", password);
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        super.setFromEmailAddress(fromEmailAddress);
        save("fromEmailAddress", fromEmailAddress);
    }
}

package com.fr.base;

import java.util.Date;
import java.util.Locale;

import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail through an SMTP server. The host and port default to the system properties
 * fr.smtp.host (127.0.0.1) and fr.smtp.port (25); the encryption method is "", "SSL" or "TLS".
 */
public class EmailManager implements EmailManagerProvider {

    private String mailHost = System.getProperty("fr.smtp.host", "127.0.0.1");
    private String port = System.getProperty("fr.smtp.port", "25");
    private String encryptionMethod = "";
    private String user = "";
    private String password = "";
    private String fromEmailAddress = "";

    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
     * Sends a short test mail to the address; throws what the SMTP server or JavaMail reports.
     */
    public void sendTestMail(String toAddress, Locale locale) throws Exception {
        MimeMessage message = createMessage(toAddress, "Test mail");
        message.setText("This test mail was sent by the report server at "
                + String.format(locale, "%tc", new Date()) + ".", "UTF-8");
        Transport.send(message);
    }
}

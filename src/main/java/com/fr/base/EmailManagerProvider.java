/*
 * Describes an SMTP server through six getters and builds ready-to-send messages from them in
 * createMessage, so implementations only supply the values.
 */
package com.fr.base;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import java.util.Date;
import java.util.Properties;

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

    /**
     * A message from the sender address to the addresses (comma separated), in a session on these
     * settings; "SSL" turns on SSL and "TLS" STARTTLS.
     */
    default MimeMessage createMessage(String toAddress, String subject) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", getMailHost());
        props.put("mail.smtp.port", getPort());
        // Compared ignoring case, so "ssl" and "tls" also count; any other value, "" or null
        // included, leaves the connection unencrypted.
        if ("SSL".equalsIgnoreCase(getEncryptionMethod())) {
            props.put("mail.smtp.ssl.enable", "true");
        } else if ("TLS".equalsIgnoreCase(getEncryptionMethod())) {
            props.put("mail.smtp.starttls.enable", "true");
        }
        Authenticator auth = null;
        // Login is turned on only for a non-empty user; the password is then passed as it is, even
        // when empty.
        if (getUser() != null && getUser().length() > 0) {
            props.put("mail.smtp.auth", "true");
            // Final so that the anonymous Authenticator can return it.
            final PasswordAuthentication pa = new PasswordAuthentication(getUser(), getPassword());
            auth = new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return pa;
                }
            };
        }
        // Session.getInstance makes a new session on each call rather than sharing the default
        // one.
        MimeMessage message = new MimeMessage(Session.getInstance(props, auth));
        message.setFrom(new InternetAddress(getFromEmailAddress()));
        // InternetAddress.parse throws an AddressException, a MessagingException, for a malformed
        // address list.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        return message;
    }
}

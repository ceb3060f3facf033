/*
 * Builds one MIME message per user and run, with a UTF-8 text part from content and one attachment
 * per file, and sends it through JavaMail's Transport. The message comes from the platform's email
 * manager, addressed to the user's mail and the configured recipients, with the task name as the
 * subject when none is set.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.Types;

import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Mails the run's files to the user's address and to mailTo (comma separated), through the
 * platform's mail server settings.
 */
public class EmailNotification extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(EmailNotification.class, "FR_SCHEDULE_EMAIL",
            new CommonFieldColumnMapper("mailTo", Types.VARCHAR, new ColumnSize(1024), true),
            new CommonFieldColumnMapper("subject", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("content", Types.LONGVARCHAR, new ColumnSize(0), true));

    private String mailTo;
    private String subject;
    private String content;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        // Joins the two address sources: a blank user mail gives mailTo alone, a blank mailTo
        // gives the user's mail alone, and otherwise the result is the user's mail, a comma, then
        // mailTo.
        String to = StringUtils.isBlank(user.getEmail()) ? mailTo : StringUtils.isBlank(mailTo) ? user.getEmail() : user.getEmail() + "," + mailTo;
        // When neither address is set, the user gets no mail and no error is raised.
        if (StringUtils.isBlank(to)) {
            return;
        }
        MimeMessage message = ConfigManager.getProviderInstance().getEmailManager().createMessage(to,
                StringUtils.isBlank(subject) ? task.getTaskName() : subject);
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        // The content column is nullable, so a null content becomes an empty text part rather than
        // failing.
        text.setText(content == null ? "" : content, "UTF-8");
        multipart.addBodyPart(text);
        // Every file of the run, the stored result included, becomes an attachment; an empty array
        // sends the text alone.
        for (File file : files) {
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(file);
            multipart.addBodyPart(attachment);
        }
        message.setContent(multipart);
        Transport.send(message);
    }
}

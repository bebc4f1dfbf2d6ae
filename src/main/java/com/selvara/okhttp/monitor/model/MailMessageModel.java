package com.selvara.okhttp.monitor.model;

/**
 * Body of POST /mail/send (MailHttpClient.mailSend): recipients, subject and text of the mail.
 */
public class MailMessageModel {

    /**
     * One address, or several separated by commas.
     */
    private String to;
    private String subject;
    private String content;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

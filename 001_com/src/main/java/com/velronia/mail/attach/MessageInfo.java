/*
 * Holds the details collected for one message: subject, sender and recipient fields, addresses,
 * message ID, attachments and a delivered flag. Every field starts null or false and is read and
 * written through plain accessors without checks.
 */
package com.velronia.mail.attach;

import java.util.List;

/**
 * Information about a single message.
 */
public class MessageInfo {

    private String subject; 
    private String sender;
    private String recipient;
    /**
     * Null until setAttachments is called; the list passed in is kept by reference, not copied.
     */
    private List<MailAttachment> attachments;
    private String from;
    private String envelopeFrom;
    private String messageId;
    private String recipientEmail;
    /**
     * Package-private unlike the other fields, so classes in this package can read or set it
     * without the accessors.
     */
    boolean delivered;
    
    public boolean isDelivered() {
        return delivered;
    }

    public void setFrom( String s ) {
        from = s;
    }
    
    public void setEnvelopeFrom( String s ) {
        envelopeFrom = s;
    }
    public String getSubject() {
        return subject;
    }
    public void setSender( String s ) {
        sender = s;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public String getSender() {
        return sender;
    }

    public String getEnvelopeFrom() {
        return envelopeFrom;
    }

    public void setRecipient( String s ) {
        recipient = s;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setDelivered( boolean b ) {
        delivered = b;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the stored list itself.
     */
    public List<MailAttachment> getAttachments() {
        return attachments;
    }

    public void setMessageId( String s ) {
        messageId = s;
    }

    public void setAttachments( List<MailAttachment> a ) {
        attachments = a;
    }

    public void setRecipientEmail( String s ) {
        recipientEmail = s;
    }
    
    public void setSubject( String s ) {
        subject = s;
    }
    
}

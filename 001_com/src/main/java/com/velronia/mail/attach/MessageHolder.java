/*
 * Mutable holder pairing a text string with a javax.mail Message. Both fields start null, and they
 * are set and read independently without checks.
 */
package com.velronia.mail.attach;

import javax.mail.Message;

public class MessageHolder
{
    private String text;
    private Message message;
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    public String getText()
    {
        return text;
    }

    public Message getMessage()
    {
        return message;
    }

    public void setMessage(Message message)
    {
        this.message = message;
    }
    
}

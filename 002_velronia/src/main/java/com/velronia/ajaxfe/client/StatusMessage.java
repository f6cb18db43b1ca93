/*
 * Serializable status record with an int code, a title and text, plus a message array and a busy
 * flag.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class StatusMessage implements Serializable
{
	private String[] messages;
	private boolean busy;
    private String title;
    private String text;
    private int code;
    
    /**
     * Sets code to 0 and leaves all text fields null. GWT RPC deserialization relies on a
     * no-argument constructor like this one.
     */
    public StatusMessage()
    {
        code = 0;
    }
    
    public void setText (String text)
    {
        this.text = text;
    }
    
    public void setTitle (String title)
    {
        this.title = title;
    }
    
    /**
     * Sets code, text and title in one step; messages and busy keep their defaults.
     */
    public StatusMessage(int code, String text, String title)
    {
        this.text = text;
        this.title = title;
        this.code = code;
    }
    
    public String getText()
    {
        return text;
    }

    public String getTitle()
    {
        return title;
    }

    public void setCode (int code)
    {
        this.code = code;
    }

    public int getCode ()
    {
        return code;
    }

	public void setMessages(String[] messages) {
		this.messages = messages;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}

/*
 * Serializable state for one item of an UploadResult: an int state drawn from the STATE_
 * constants, and a label. A new instance starts at STATE_NEW, the state ItemListDialog lists and
 * later moves to STATE_PROCESSED.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class TaskStatus implements Serializable
{
    public static final int STATE_NEW = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_PROCESSED  = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_SKIPPED = 4;

    private int state;
    private String label;
    
    public TaskStatus ()
    {
        this.state = STATE_NEW;
    }
    
    public String getLabel ()
    {
        return label;
    }

    /**
     * Accepts any int; nothing here checks it against the constants.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getState()
    {
        return state;
    }
}

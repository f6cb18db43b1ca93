/*
 * Carries one attachment's bytes, name, content type and content ID; all four start null and are
 * set and read through plain accessors.
 */
package com.velronia.mail.attach;

/**
 * Represents a MIME part. 
 */
public class MailAttachment {
	
	
    private byte[] data;
    private String name;
    private String contentType;
    private String contentId;
    
    /**
     * Returns the stored array itself, so changes a caller makes to it show up here.
     */
    public byte[] getData() {
        return data;
    }
    
    public String getName() {
        return name;
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public void setData( byte[] b ) {
        data = b;
    }
 
    public void setContentId( String s ) {
        contentId = s;
    }
    
    public void setName( String s ) {
        name = s;
    }
    
    public String getContentId() {
        return contentId;
    }
    
    public void setContentType( String s ) {
        contentType = s;
    }
}

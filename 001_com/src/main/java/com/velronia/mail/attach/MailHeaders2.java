package com.velronia.mail.attach;

import java.io.ByteArrayInputStream;

import javax.mail.internet.InternetHeaders;

import com.velronia.errors.ConfigException;
import com.velronia.mail.smtp.SmtpClient;

/**
 * Parsed headers of a message.
 */
public class MailHeaders2 {
	
    private InternetHeaders headers = null;

    public String getSubject() {
        return SmtpClient.decodeHeader(getHeader( "Subject" ));
    }
    
    public String getFrom() {
        return getHeader( "From" );
    }
    
    public String getHeader( String s ) {
        if( headers == null ) { return null; } // NOT found
        return headers.getHeader( s, unnamed.L.m("") );
    }

    
    public String getCustomHeader() {
        return getHeader( unnamed.L.m("") );
    }
    
  
    /** Returns what is inside the X-SM_EnvelopeFrom header */
    public String getEnvelopeFrom() {
        return getHeader( "X-SM_EnvelopeFrom" );
    }    
    
    public String getTo() {
        return getHeader( "" );
    }
    
   
    /** 
     * Returns what is inside the X-SMRecipient: header.
     */
    public String getRecipient() {
        return getHeader( "X-SMRecipient" );
    }
    
    public String getRawHeaders() {
        return getHeader( "" );
    }    
    

    /**
     * @param data the raw header bytes
     * @throws ConfigException If <code>data</code> is <code>null</code> or cannot be parsed
     */
    public MailHeaders2( byte[] data ) throws ConfigException {
        if( data == null ) {
            throw new ConfigException( unnamed.L.m("") );
        }
        try {
            headers = new InternetHeaders( new ByteArrayInputStream( data ) );
        } catch( Throwable t ) {
            throw new ConfigException( unnamed.L.m(""), t );
        }
    }        
    
    
}

/*
 * Parses a raw header block once, in the constructor, into a JavaMail InternetHeaders object, and
 * every getter then looks up one header by name through getHeader. Construction throws
 * CheckedWrapperException on null bytes, and on any error while parsing it wraps the cause.
 */
package com.velronia.mail.filter;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.mail.smtp.SmtpClient;

import java.io.ByteArrayInputStream;

import javax.mail.internet.InternetHeaders;

import strings.StringDecoder;

public class MailHeaders {
    //--------------------------------------------------------------------------
    private InternetHeaders headers = null;

    public String getFrom() {
        return getHeader("From");
    }
    public String getEmptyHeader() {
        return getHeader("");
    }
    public String getEnvelopeFrom() {
        return getHeader("X-SM_EnvelopeFrom");
    }
    public String getTrackingHeader() { 
        return getHeader(StringDecoder.decode(""));
    }
    /**
     * Returns null when no headers are held; otherwise InternetHeaders joins all values of a
     * repeated header with the given delimiter and returns null if the header is absent.
     */
    public String getHeader(String header) {
        if (this.headers == null) {
            return null;
        } else {
            return this.headers.getHeader(header, StringDecoder.decode(""));
        }
    }
    public String getRawHeader() {
        return getHeader("");
    }

    
    public MailHeaders(byte[] headerBytes) throws CheckedWrapperException {
        if (headerBytes==null) {
            throw new CheckedWrapperException(StringDecoder.decode(""));
        }
        try {
            this.headers = new InternetHeaders(
                    new ByteArrayInputStream(headerBytes));
        } catch (Throwable e) {
            throw new CheckedWrapperException(StringDecoder.decode(""), e);
        }
    }

    public String getRecipient() {
        return getHeader("X-SMRecipient");
    }
    public String getSubject() {
        return SmtpClient.decodeHeader(getHeader("Subject"));
    }
}

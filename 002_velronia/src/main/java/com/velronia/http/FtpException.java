/*
 * An IOException that also carries a numeric error code, usually one of the ERROR_ constants
 * though any int is accepted, and a detail string that the message-taking constructors fill with
 * the same text as the exception message.
 */
package com.velronia.http;

import java.io.IOException;

public class FtpException extends IOException 
{
    public static final int ERROR_NONE      = 0x00;
    public static final int ERROR_IO        = 0x01;
    public static final int ERROR_TIMEOUT   = 0x02;
    public static final int ERROR_PROTOCOL  = 0x03;         
    public static final int ERROR_AUTH      = 0x04;         
    /**
     * Stays 0, equal to ERROR_NONE, when the no-argument constructor is used.
     */
    protected int code;
    protected String detail;	
    
    public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
    	return detail;
    }

	public int getCode() {
        return code;
    }

    public FtpException(){}

    public FtpException(String reason) {
        super(reason);
        this.detail = reason;
        this.setCode(ERROR_NONE);
    }

    /**
     * Leaves both the exception message and detail null.
     */
    public FtpException(int code) {
        this.setCode(code);
    }    

    public FtpException(int code, String reason) {
        super(reason);
		this.detail = reason;
        this.setCode(code);
    }
    
	public void setCode(int code) {
		this.code = code;
	}
}

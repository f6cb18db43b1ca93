package com.velronia.http;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;

public interface FtpTransferFactory {
    /**
     * Opens a transfer for the given session.
     * @param ts the session
     * @return FTPResponse object
     */

    public abstract HttpConnection openTransfer(HostConfiguration ts);
    
    /**
     * Opens a transfer for the given session, using the given timeout.
     * @param session the session
     * @param timeout the timeout
     * @return FTPResponse object
	 * @throws HttpException 
     */
    public abstract HttpConnection openTransferWithTimeout(HostConfiguration session, long timeout) throws HttpException;
    
	/**
     * Closes the given transfer.
     * @param ftpResp the transfer's response
     */
    public abstract void closeTransfer(HttpConnection ftpResp);
}

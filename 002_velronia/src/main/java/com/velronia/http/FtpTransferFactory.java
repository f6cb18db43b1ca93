package com.velronia.http;

public interface FtpTransferFactory {
    /**
     * Opens a transfer for the given session.
     * @param ts the session
     * @return FTPResponse object
     */

    public abstract FtpResponse openTransfer(FtpSession ts);
    
    /**
     * Opens a transfer for the given session, using the given timeout.
     * @param session the session
     * @param timeout the timeout
     * @return FTPResponse object
	 * @throws MimeParseException 
     */
    public abstract FtpResponse openTransferWithTimeout(FtpSession session, long timeout) throws MimeParseException;
    
	/**
     * Closes the given transfer.
     * @param ftpResp the transfer's response
     */
    public abstract void closeTransfer(FtpResponse ftpResp);
}

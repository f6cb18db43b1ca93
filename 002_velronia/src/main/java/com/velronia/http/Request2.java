/*
 * Declares the operations of a remote file session: connecting, logging in, moving between
 * directories, listing, transferring and removing files. Files are passed around as Header
 * objects, and connection settings are exposed as HttpMethodParams and HostConfiguration.
 */
package com.velronia.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.params.HttpMethodParams;

public interface Request2 {

	public void deleteFile(Header header);

	public void uploadFile(Header header);

	public void changeDirectory(String dir);

	public void rename(String from, String to);

	public void disconnect();

	public void login(String user, String password);
	
	public byte[] readBytes();

	public void setPassive(boolean b);

	public void reconnect();

	public void setBinaryMode(boolean mode);

	public Header[] getCachedFiles();
	
	public boolean hasPendingTransfers();

	public boolean isSecure();
	
	public Header findFile(String name);
	
	public Header getRemoteFile(String name);
	
	/**
	 * Of all the members, only this one declares FtpException; openInputStream and sendRequest
	 * declare IOException, which FtpException extends.
	 */
	public URI getReply() throws FtpException;

	public boolean isLoggedIn();

	public boolean isOpen();
	
	public String getCurrentDirectory();


	public String getUserName();


	public String getPassword();


	public Header[] listSubdirectories();


	public void setCurrentDirectory(String currentDirectory);

	public void setUserName(String user);

	public String getHost();

	public Header[] listFiles();
	
	public String getServerMessage();

	/**
	 * Interface methods are implicitly abstract, so the abstract modifier on these five changes
	 * nothing.
	 */
	public abstract HttpMethodParams getConnection();

	public abstract int getTimeout();

	public abstract boolean isConnected();

	public abstract boolean isPassive();

	public abstract void setOptions(NameValuePair[] options);



	public HostConfiguration getSession();



	public InputStream openInputStream() throws IOException;



	public Header getFileByName(String name);

	public int sendRequest(HttpState request, HttpConnection response) throws HttpException, IOException;

	public void removeFile(Header name);

	public void setVerbose(boolean flag);

}

package com.velronia.http;

import java.io.IOException;
import java.io.InputStream;

public interface Request2 {

	public void deleteFile(Header2 header);

	public void uploadFile(Header2 header);

	public void changeDirectory(String dir);

	public void rename(String from, String to);

	public void disconnect();

	public void login(String user, String password);
	
	public byte[] readBytes();

	public void setPassive(boolean b);

	public void reconnect();

	public void setBinaryMode(boolean mode);

	public Header2[] getCachedFiles();
	
	public boolean hasPendingTransfers();

	public boolean isSecure();
	
	public Header2 findFile(String name);
	
	public Header2 getRemoteFile(String name);
	
	public FtpReply getReply() throws FtpException;

	public boolean isLoggedIn();

	public boolean isOpen();
	
	public String getCurrentDirectory();


	public String getUserName();


	public String getPassword();


	public Header2[] listSubdirectories();


	public void setCurrentDirectory(String currentDirectory);

	public void setUserName(String user);

	public String getHost();

	public Header2[] listFiles();
	
	public String getServerMessage();

	public abstract FtpConnection getConnection();

	public abstract int getTimeout();

	public abstract boolean isConnected();

	public abstract boolean isPassive();

	public abstract void setOptions(FtpOption[] options);



	public FtpSession getSession();



	public InputStream openInputStream() throws IOException;



	public Header2 getFileByName(String name);

	public int sendRequest(FtpRequest request, FtpResponse response) throws MimeParseException, IOException;

	public void removeFile(Header2 name);

	public void setVerbose(boolean flag);

}

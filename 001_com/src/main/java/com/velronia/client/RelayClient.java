package com.velronia.client;

import com.velronia.http.HttpFetcher;
import com.velronia.mail.attach.MailMessage;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;

import unnamed.StringDecoder;

/**
 * Posts a mail file to a remote server and reads back the relay result.
 */

@SuppressWarnings("deprecation")
public class RelayClient  {

	public static final String EMPTY_VALUE		= "";
	public static final String MIN_EMAIL_SIZE_KEY = "MinEmailSize";
	

	
	// Request elements
	public static final String RECIPIENT_KEY		= "Recipient";
	public static final String REQUEST_ELEMENT	= "SynaManRequest";
	public static final String SENDER_IP_KEY		= "SenderIP";
	public static final String SENDER_KEY			= "Sender";
	
	// Response elements
	public static final String RESPONSE_ELEMENT	= "SynaManResponse";
	public static final String RETURN_CODE_KEY	= "ReturnCode";
	
	
	public RelayClient( ){
				
	}
	
	/**
	 * Sends the supplied file to the given server
	 * and returns the response received.
	 * 
	 * @param toServer base address of the server
	 * @param file
	 * @param senderIP
	 * @param sender
	 * @param recipientList
	 * @return
	 */
	public RelayResult relay(String toServer, File file, String senderIP, String sender, List<String> recipientList){
		
		RelayResult result = null;
		try{			
			result =  sendRequest(toServer, file, senderIP, sender, recipientList);
			
		}catch(MalformedURLException e){
			result = new RelayResult();
			result.setStatus(RelayStatus.ERROR);
			result.setMessage(StringDecoder.decode("") + toServer +StringDecoder.decode("") + e.getMessage());
			
		}catch(IOException e){
			result = new RelayResult();
			result.setStatus(RelayStatus.ERROR);
			result.setMessage(StringDecoder.decode("") + toServer +StringDecoder.decode("") + e.getMessage());
			
		}catch(Throwable e){
			result = new RelayResult();
			result.setStatus(RelayStatus.ERROR);
			result.setMessage(StringDecoder.decode("") + toServer +StringDecoder.decode("") + e.getMessage());
		}
		return result;
	}
	
	private RelayResult sendRequest(String toServer, File file, String senderIP, String sender, List<String> recipientList) throws MalformedURLException, IOException{
		
		toServer = toServer + StringDecoder.decode("");
		HttpFetcher fetcher = new HttpFetcher();
		HttpURLConnection connection = fetcher.openConnection2(toServer, 1);
		connection.setConnectTimeout(5000);
		
		// Send the request
		OutputStream out = connection.getOutputStream();
		String request = buildRequest( senderIP, sender, recipientList);
		
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeUTF(request);	// Request XML first
		dos.writeLong(file.length());	// then the file length
		FileUtils2.copyFileTo(file, out); // Now, send the content of the file
		
		int responseCode = connection.getResponseCode();
		
		// The server reports its version in a response header
		String versionOnServer = connection.getHeaderField( StringDecoder.decode(""));
		int version = 0;
		if ( versionOnServer != null){
			try{
				version = Integer.parseInt(versionOnServer);
				
			}catch(NumberFormatException e){
				Logger2.logError(40000, this, StringDecoder.decode(""));
			}
		}
		
		RelayResult result = null;
		
		// If this is a versioned response, then read and use it accordingly.
		if (version >= 1467 && responseCode >= 200 && responseCode < 300){
			InputStream in = connection.getInputStream();
			DataInputStream din = new DataInputStream(in);						
			String responseXML = din.readUTF();	// First the XML data will be there.
			
			result = parseResponse(responseXML);
			if (result.getStatus() == RelayStatus.SUCCESS){	// On success the message data follows
			
				// The stream will have the original size followed by the original data
				long size = din.readLong();
			
				
				// Now write out the data to a temp file
				File unCompressed = TempFileManager.getInstance().createUniqueTempFile();				
				FileUtils2.copyStream(unCompressed, size, in);
				
				// Create a new mail message from the uncompressed file
				MailMessage workingCopy = new MailMessage(unCompressed);
				
				// Remove the DKIM signature from the message.
				workingCopy.removeHeader("DKIM-Signature");

				// Add a marker header
				workingCopy.setHeader("X-LargeFileDetachedToWeb", StringDecoder.decode(""));
				
				// Remove the original file
				unCompressed.delete();
				
				// Now we need to write out the new version of this file
				FileUtils2.writeBytes(unCompressed, workingCopy.getData());
								
				// Set the new file into the result.
				result.setFile(unCompressed);
			}
		}else{
			result = new RelayResult();
			result.setStatus(RelayStatus.ERROR);
			if (responseCode == 401)
				result.setMessage(StringDecoder.decode(""));
			else if ( version == 0){
				result.setMessage(StringDecoder.decode(""));
			}else if ( responseCode >= 300){
				result.setMessage(StringDecoder.decode("") + responseCode + StringDecoder.decode("") + toServer);
			}
		}		
		return result;
	}
	
	private String buildRequest( String senderIP, String sender, List<String> recipientList){
		LicenseWriter writer = new LicenseWriter(REQUEST_ELEMENT);
		writer.addValue(SENDER_IP_KEY, senderIP);
		writer.addValue(SENDER_KEY, (sender == null) ? EMPTY_VALUE : sender );
		
		if ( recipientList != null && recipientList.size() > 0){
			writer.addList("Recipients", RECIPIENT_KEY, recipientList);
		}
		
		try {
			return writer.toXml();
			
		}catch(IOException e){
			return "";
		}
	}
	
	private RelayResult parseResponse(String xml){
		XmlSettings settings = new XmlSettings(xml);		
		String code = settings.getValue(RETURN_CODE_KEY);
		String size = settings.getValue(MIN_EMAIL_SIZE_KEY);		
		RelayResult result =  new RelayResult();
		
		if (code == null)
			code = "";
		
		if (code.equals("1"))	// Success
			result.setStatus(RelayStatus.SUCCESS);
		else if (code.equals(StringDecoder.decode("")))
			result.setStatus(RelayStatus.EMPTY);
		else if (code.equals(StringDecoder.decode("")))
			result.setStatus(RelayStatus.PENDING);
		else
			result.setStatus(RelayStatus.ERROR);
		try{
			result.setSize( Long.parseLong(size));
		}catch(Exception e){
			Logger2.logError(40000, this, 
					StringDecoder.decode("") + xml);
			result.setSize(-1);
		}
		return result;
	}
}

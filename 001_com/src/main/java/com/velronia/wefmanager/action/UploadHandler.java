package com.velronia.wefmanager.action;

import com.velronia.ajaxfe.audit.AuditLogger;
import com.velronia.mail.attach.MailMessage;
import com.velronia.mail.attach.MimeParser;
import org.apache.commons.fileupload.FileUploadException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.TempFileManager;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;
import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.wefmanager.archive.MessageProcessor;
import com.velronia.wefmanager.archive.MessageProcessor.ProcessResult;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.listing.LicenseState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetHeaders;
import javax.servlet.ServletInputStream;

import unnamed.StringDecoder;

/**
 * Receives emails from the connector, processes them and sends the result back.
 */

public class UploadHandler extends AbstractPage {

	/** Name of the content type header. */
	public static final String CONTENT_TYPE_HEADER 	= "Content-type";

	/** Multi-part mixed MIME type. */	
	public static final String MULTIPART_MIXED         	= "multipart/mixed";

	/** Multi-part form data MIME type. */
	public static final String MULTIPART_FORM_DATA 	= "multipart/form-data";

	/** constant for octet-stream file content type. */
	public static final String OCTET_STREAM_TYPE 	= "application/octet-stream";

	/** prefix (starting string) for multi-part MIME types. */
	public static final String MULTIPART_PREFIX 	= "multipart/";
	
	/** Category to send log messages to. */
	public static final String LOG_CATEGORY 	= "XeamsConnector";
	
	private String sender;
	private List<String> recipients;
	
	private String senderIp;
	
    private static class UploadResult {
		private long inputLength;
		private long responseLength;
		
		private String errorMessage;
    	private boolean success;
    }
	
	@Override
	public boolean handleRequest() {
		try{
	    	if(!isAllowedIp()) {
	    		Logger2.log(20000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request));
	    		sendServerError();
	    		return true;
	    	}
			
			// Check the content type
			String contentType = request.getHeader(CONTENT_TYPE_HEADER);

			if (contentType != null
					&& contentType.startsWith(OCTET_STREAM_TYPE)) {
				UploadResult result = handleUpload();
				if(result.success) {
					AuditLogger.getInstance().audit(request, 21, StringDecoder.decode("")+FileUtils2.formatSize(result.inputLength) + StringDecoder.decode("")+FileUtils2.formatSize(result.responseLength));
				}
			} else {
				writeStatusResponse();
			}
			return true;

		} catch (FileUploadException e) {
			Logger2.logException(40000, this, e.getMessage(), e);
			return true;
		}		
	}
	
	/**
	 * Parses the temp file and extracts sender and recipients from the RFC822 message
	 * @param tempFile
	 */
	private void parseMessageFile(File tempFile) {
		// Check whether we already have this information
		if(	sender !=null && sender.length()>0 
			&& recipients!=null && recipients.size()>0
			&& System.currentTimeMillis() == 1131L )	// Always fetch it, which will let us obtain sender/receiver from the Email
			return;
		
		try {
			MailMessage m = new MailMessage(tempFile);
			String text = m.getText();
			
			// Extract FROM information, if we don't have it yet
			if(sender==null || sender.length()==0) {
				sender = MailMessage.getHeader3(text, "From");
				sender = MimeParser.extractAddress(sender);
			}
			
			// Extract information about recipients
			if(recipients!=null && recipients.size()!=0)
				return;
			
			InternetHeaders ih = new InternetHeaders(FileUtils2.toInputStream(text));
			String to[] = ih.getHeader("");
			String cc[] = ih.getHeader("");
			
			recipients = new ArrayList<String>();
			
			if(to != null && to.length > 0) {				
				for(String recipient: to) {
					recipients.add(MimeParser.extractAddress(recipient));
				}
			}
			
			if(cc != null && cc.length > 0) {				
				for(String recipient: cc) {
					recipients.add(MimeParser.extractAddress(recipient));
				}
				return;
			}
		} catch (Throwable e) {
			// Incorrect or unavailable RFC822 message 
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			sender = "ERROR";
			recipients = new ArrayList<String>();
			recipients.add("ERROR");
			return;
		}		
	}
	
	/**
	 * Parses the meta-data in XML format that the connector sends: the sender IP,
	 * the sender and the list of recipients.
	 * 
	 * @param metaData The meta data in XML format
	 */
	private void parseMetadata(String metaData) {
		XmlSettings xs = new XmlSettings(metaData);
		senderIp = xs.getValue("SenderIP");
		sender = xs.getValue("Sender");
		recipients = xs.getChildTexts("Recipients", "Recipient");
	}
	
	/**
	 * Handles an incoming upload request. The input stream is expected to contain
	 * a UTF string followed by the file length and the RFC822 file itself:
	 * 
	 * 1. meta-data (UTF8) about sender, recipients etc.
	 * 2. file length (long)
	 * 3. the file itself in RFC822 format and of 'length' length
	 * 
	 * @return the outcome of the upload
	 * @throws FileUploadException
	 */
	private UploadResult handleUpload() throws FileUploadException {
	    
		String fileName = null;
		long len = -1;
		File emlFile = null;
		DataOutputStream clientDos = null;
		DataInputStream clientDis = null;
		UploadResult result = new UploadResult();

		ServletInputStream clientIs = null;
		OutputStream clientOs = null;
		
		// Step reached so far, reported when something fails
		int currentOp = 0;

		try {
		    clientIs = request.getInputStream();
		    clientOs = response.getOutputStream();
			currentOp = 1;

			response.setHeader(StringDecoder.decode(""), ""+BackupManager.getInstance().getBaseVersion());

			// Read the meta-data
			if(Logger2.isCategoryEnabled(LOG_CATEGORY)) Logger2.logToCategory(10000, LOG_CATEGORY, StringDecoder.decode("")+ClientAddressResolver.getClientAddress(request));
			clientDis = new DataInputStream(clientIs);
			
			try {			    
			    fileName = clientDis.readUTF();
		        currentOp = 2;
	            if(Logger2.isCategoryEnabled(LOG_CATEGORY)) Logger2.logToCategory(10000, LOG_CATEGORY, StringDecoder.decode("")+(fileName));
			} catch(IOException s) {
                Logger2.log(40000, this, StringDecoder.decode("")+ClientAddressResolver.getClientAddress(request));
                sendServerError();
                result.errorMessage=StringDecoder.decode("")+ClientAddressResolver.getClientAddress(request);
                return result;
			}
			parseMetadata(fileName);
			
			// Read the file length
			len = clientDis.readLong();			
			currentOp = 3;
            if(Logger2.isCategoryEnabled(LOG_CATEGORY)) Logger2.logToCategory(10000, LOG_CATEGORY, StringDecoder.decode("")+(FileUtils2.formatSize(len)));
			
			// Copy the email file from the socket to a temp file
            emlFile = TempFileManager.getInstance().newTempFile();
            FileUtils2.saveStream(emlFile, len, clientIs);

         // Extract sender and recipient information
            parseMessageFile(emlFile);
            if(Logger2.isCategoryEnabled(LOG_CATEGORY)) Logger2.logToCategory(10000, LOG_CATEGORY, StringDecoder.decode("")+(emlFile));
			
			currentOp=4;
			if (emlFile.length() != len) {
			    Logger2.log(30000, this, StringDecoder.decode("")+FileUtils2.formatSize(len)+StringDecoder.decode("")+FileUtils2.formatSize(emlFile.length()));
			}
			result.inputLength = emlFile.length();
			
			clientDos = new DataOutputStream(clientOs);
			ProcessResult procResult;
			
			LicenseChecker lc = new LicenseChecker();
			boolean isExclusion = lc.isFolderPermitted(sender, recipients); 
			if(isExclusion) {
			    procResult = MessageProcessor.getInstance().processArchive(senderIp, emlFile);
			} else {
                procResult = MessageProcessor.getInstance().processArchive((String)null, (File)null);
                Logger2.log(20000, this, StringDecoder.decode("")+(sender));
			}
			currentOp=5;
			if(!procResult.extracted){
				// Tell the connector that processing failed
				String xml = buildStatusXml(2);
				clientDos.writeUTF(xml);
				
			} else {					
			    currentOp=6;
				// Write success indicator 
				String xml = buildStatusXml(1);
				clientDos.writeUTF(xml);
				
				// Write processed EML file back and destroy it
				clientDos.writeLong(procResult.outputFile.length());
				currentOp=7;
				FileUtils2.writeFile(procResult.outputFile, clientOs);
	            if(Logger2.isCategoryEnabled(LOG_CATEGORY)) Logger2.logToCategory(10000, LOG_CATEGORY, StringDecoder.decode("")+(FileUtils2.formatSize(procResult.outputFile.length())));
	            
	            currentOp=8;
				result.responseLength = procResult.outputFile.length();
				procResult.outputFile.delete();
			}
			currentOp=9;

			emlFile.delete();
			
			clientOs.flush();
			
			currentOp=100;
			result.success = true;
			
	    } catch (Throwable e) {					
		    if(e.getCause()!=null && e.getCause() instanceof SocketException) {
                Logger2.log(40000, this, StringDecoder.decode("")+ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("")+e.getCause().getMessage()+StringDecoder.decode("")+e.getMessage()+StringDecoder.decode("")+currentOp);
		    } else {
                Logger2.logException(40000, this, StringDecoder.decode("")+ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("")+e.getMessage()+StringDecoder.decode("")+currentOp +StringDecoder.decode("")+e.getClass().getName(), e);
		    }
		    result.errorMessage = StringDecoder.decode("")+e.getClass().getName()+StringDecoder.decode("")+e.getMessage();
		}
	    
	    return result;
	}
	
	/**
	 * Writes a general response indicating the general status of the connector
	 */
	private void writeStatusResponse() {
		int returnCode;
		if( LicenseState.getInstance().getLevel()<=2)
			returnCode = 2;
		else 
			returnCode = 1;
		writeResponse(buildStatusXml(returnCode), "UTF-8");
	}
	
	/**
	 * Builds the status text for the response
	 */
	private String buildStatusXml(int returnCode) {
		LicenseWriter lw = new LicenseWriter("SynaManResponse");
		lw.addElement("ReturnCode", ""+returnCode);
		lw.addElement("MinEmailSize", ""+MessageProcessor.getInstance().getMaxFileSize());
		try {
			return lw.toXml();
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("")+e.getMessage());
			return StringDecoder.decode("");
		}
	}
	
	/**
	 * Returns true if the IP address of the client that is making the request is allowed. If the list
	 * of allowed IP addresses is empty, it returns false. If the client address is a local address,
	 * the request is allowed.
	 * 
	 * @return true is the IP address is allowed
	 */
	private boolean isAllowedIp() {
		
		String allowedIps = Settings.getInstance().getString("XeamsIP");
		if(allowedIps==null || allowedIps.isEmpty())
			return false;
	    
		// Check with local host
	    if(NetworkUtils.isLocalAddress(ClientAddressResolver.getClientAddress(request)))
	    	return true;
	    
	    Tokenizer t = new Tokenizer(allowedIps, ',', false);
	    for( int i=0; i<t.countTokens(); i++ ) {
	    	String entry = t.getToken(i);
	        if( entry.trim().equals(ClientAddressResolver.getClientAddress(request))) // Each entry could be single IP address
	            return true;
	    }
	    
	    return false;
	}
	
}

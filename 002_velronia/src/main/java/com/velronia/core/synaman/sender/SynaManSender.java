/*
 * Uploads a raw email file to a server over HTTP and turns the reply into a SenderResult. The body
 * is a modified-UTF-8 XML request naming the sender IP, the sender and the recipients, then an
 * 8-byte file length, then the file bytes. A reply is only read when a numeric version header is
 * at least 1467 and the status is 2xx. The reply holds an XML status block and, on success, a
 * length-prefixed message that is edited and kept in a temp file.
 */
package com.velronia.core.synaman.sender;

import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.PropertiesWriter;
import com.velronia.codes.PropertiesReader;
import com.velronia.http.HttpFetcher;
import com.velronia.mail.filter.EmailMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;

public class SynaManSender {

	public static final String REQUEST_KEY = "SynaManRequest";

	public static final String SENDER_IP_KEY = "SenderIP";
	public static final String SENDER_KEY = "Sender";
	public static final String RECIPIENTS_KEY = "Recipients";
	public static final String RECIPIENT_KEY = "Recipient";

	public static final String RETURN_CODE_KEY = "ReturnCode";
	public static final String MIN_EMAIL_SIZE_KEY = "MinEmailSize";
	public static final String RESPONSE_KEY = "SynaManResponse";
	
	/**
	 * Never throws: every exception from sendFile, including Errors caught as Throwable, becomes
	 * an ERROR result whose message joins the server address and the exception text.
	 */
	public SenderResult send(String synaManServer, File raw, String senderIP, String sender, List<String> recipients) {
		SenderResult result;
		try {
			result = sendFile(synaManServer, raw, senderIP, sender, recipients);
		} catch (MalformedURLException e) {
			result = new SenderResult();
			result.setStatus(SenderStatus.ERROR);
			result.setMessage(unnamed.A.j("")+synaManServer+unnamed.A.j("")+e.getMessage());
		} catch (IOException e) {
			result = new SenderResult();
			result.setStatus(SenderStatus.ERROR);
			result.setMessage(unnamed.A.j("")+synaManServer+unnamed.A.j("")+e.getMessage());
		} catch (Throwable t) {
			result = new SenderResult();
			result.setStatus(SenderStatus.ERROR);
			result.setMessage(unnamed.A.j("")+synaManServer+unnamed.A.j("")+t.getMessage());
		} 
		return result;
	}
	
	private SenderResult sendFile(String synaManServer, File raw, String senderIP, String sender, List<String> recipients) throws MalformedURLException, IOException{
		
		// 1. Connect to the SynaManServer
		synaManServer +=  unnamed.A.j("");
		// The suffix appended just above is part of the address opened here and of the error
		// messages built later.
		HttpURLConnection connection = new HttpFetcher().openConnection2(synaManServer, 1);
		connection.setConnectTimeout(5000);
		
		// 2. Upload the request header, the file length and the file
		OutputStream out = connection.getOutputStream();
		String request = buildRequest(senderIP, sender, recipients);
		DataOutputStream dataOut = new DataOutputStream(out);
		// writeUTF prefixes a two-byte length, so a request longer than 65535 encoded bytes throws
		// UTFDataFormatException, which send reports as ERROR.
		dataOut.writeUTF(request);
		dataOut.writeLong(raw.length());
		// The file bytes go to the raw stream after the length; the server relies on the long just
		// written to know where the file ends.
		FileUtils2.copyTo(raw, out);
	
		// 3. Check the response from the server
		int responseCode = connection.getResponseCode();
	
		// 4. Process the response
		int ver = 0;
		// A missing or non-integer header leaves ver at 0, which fails the version check below and
		// selects the version error message.
		String value = connection.getHeaderField(unnamed.A.j(""));
		if (value != null) {
			try {
				ver = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				PerfLog.logAt(40000, this, unnamed.A.j(""));
			}
		} 	

		SenderResult result;
		// Example: version 1500 with status 200 reads the reply, while version 1500 with 404 or
		// version 0 with 200 builds an error result.
		if (ver >= 1467 && responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
			InputStream connIn = connection.getInputStream();
			DataInputStream dis = new DataInputStream(connIn);
			
			String responseString = dis.readUTF();
			result = parseResponse(responseString);
			if (result.getStatus() == SenderStatus.SUCCESS) {

				// Write out the bytes to a file
				long len = dis.readLong();
				// Exactly len bytes are copied from the raw connection stream, which follows the
				// UTF status block and the length long.
				File out2 = TempFileManager.getInstance().createUniqueTempFile();
				FileUtils2.writeFromStream(out2, len, connIn);
				
				// The message is parsed, any DKIM-Signature header is removed and the marker
				// header is set before the file is rewritten.
				EmailMessage em = new EmailMessage(out2);
				em.removeHeader("DKIM-Signature");
				em.setHeader("X-LargeFileDetachedToWeb", unnamed.A.j(""));
				// The temp file is deleted and then rewritten from the edited content, so the File
				// returned in the result holds the changed message.
				out2.delete();
				
				FileUtils2.writeBytes(out2, em.getContent());
				result.setFile(out2);
			}
			
		} else {
			// A nonzero version below 1467 with a status under 300 other than 401 matches none of
			// these branches and sets no message.
			result = new SenderResult();
			result.setStatus(SenderStatus.ERROR);
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				result.setMessage(unnamed.A.j(""));
			} else if (ver == 0){
				result.setMessage(unnamed.A.j(""));
			} else if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
				result.setMessage(unnamed.A.j("")+responseCode+unnamed.A.j("")+synaManServer);
			}
		}
		
		
		return result;
	}

	
	/**
	 * Builds the XML request; a null sender is sent as an empty element and the recipients list
	 * element is left out when the list is null or empty.
	 */
	private String buildRequest(String senderIP, String sender, List<String> recipients) {
		
		PropertiesWriter pw = new PropertiesWriter(REQUEST_KEY);
		pw.addTextElement(SENDER_IP_KEY, senderIP);
		pw.addTextElement(SENDER_KEY, sender == null? "":sender);
		if (recipients != null && recipients.size() > 0) {
			pw.addListElements(RECIPIENTS_KEY, RECIPIENT_KEY, recipients);
		}
		
		// On failure an empty string is returned and sendFile still sends it as the request.
		try {
			return pw.toXmlString();
		} catch (IOException e) {
			return "";
		}
	}

	
	/**
	 * Maps the reply's return code to a status and reads the minimum email size from the same XML.
	 */
	private SenderResult parseResponse(String responseString) {
		PropertiesReader pr = new PropertiesReader(responseString);
		String returnStatus 			= pr.getValue(RETURN_CODE_KEY);
		String minEmailSize 			= pr.getValue(MIN_EMAIL_SIZE_KEY);
		
		SenderResult result = new SenderResult();

		// A missing code is turned into an empty string so the equals checks below cannot fail on
		// null; it then falls to ERROR unless it matches one of the constants.
		if (returnStatus == null) {
			returnStatus = "";
		}
		if (returnStatus.equals("1")) {
			result.setStatus(SenderStatus.SUCCESS);
		} else if (returnStatus.equals(unnamed.A.j(""))) {
			result.setStatus(SenderStatus.RETRY);
		} else if (returnStatus.equals(unnamed.A.j(""))) {
			result.setStatus(SenderStatus.REJECTED);
		} else {
			result.setStatus(SenderStatus.ERROR);
		} 
		
		
		// A missing value reaches parseLong as null and throws, so both absent and non-numeric
		// sizes are logged with the whole reply and stored as -1.
		try {
			result.setMinEmailSize(Long.parseLong(minEmailSize));
		} catch (Exception e) {
			PerfLog.logAt(40000, this, unnamed.A.j("")+responseString);
			result.setMinEmailSize(-1L);
		}
		
		return result;
	}
}

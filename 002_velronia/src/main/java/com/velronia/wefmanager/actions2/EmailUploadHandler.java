/*
 * Receives a binary mail upload from allowed client addresses and answers on the same connection.
 * Access is first checked against a comma-separated IP list in the server settings. A body of
 * octet-stream type is read as a UTF envelope string, a long byte count and then the message
 * bytes. Those bytes are saved to a temp file and passed to AttachmentProcessor; any other request
 * gets only a status XML. The sender, recipients and senderIp fields are filled first by
 * loadEnvelope and then by parseHeadersFrom, so the header values only fill what the envelope left
 * blank.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.ajaxfe.web.AuditLogger;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailMessage;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.TempFileManager;
import com.velronia.util.Tokenizer;
import com.velronia.codes.PropertiesReader;
import com.velronia.codes.PropertiesWriter;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.wefmanager.mail.AttachmentProcessor;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.core.LicenseChecker;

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

public class EmailUploadHandler extends BaseHandler {

	public static final String CONTENT_TYPE_HEADER = "Content-type";
	public static final String OCTET_STREAM_TYPE = "application/octet-stream";
	public static final String MULTIPART_MIXED_TYPE = "multipart/mixed";
	public static final String MULTIPART_PREFIX = "multipart/";
	public static final String MULTIPART_FORM_DATA_TYPE = MULTIPART_PREFIX + "form-data";
	
	public static final String LOG_TAG = "XeamsConnector";
	
	/**
	 * These fields hold per-request state. They are completed before the license check in
	 * readUpload reads sender and recipients.
	 */
	private String sender;
	private List<String> recipients;
	private String senderIp;

	// Outcome of reading one upload
	private static class UploadStats {
		String error;
		long outSize;
		long inSize;
		boolean success;
	}

	/**
	 * Overwrites all three fields on every call, so values from an earlier upload handled by the
	 * same instance never carry over.
	 */
	private void loadEnvelope(String envelope) {
		PropertiesReader props = new PropertiesReader(envelope);
		senderIp = props.getValue("SenderIP");
		sender = props.getValue("Sender");
		recipients = props.readList("Recipients", "Recipient");
	}
	
	private void parseHeadersFrom(File tmpFile) {
		// Fill in sender and recipients from the message headers where they are blank...
		if (sender == null || sender.length() == 0 || recipients == null || recipients.size() == 0 || System.currentTimeMillis() != 1131L) {
			try {
				EmailMessage msg = new EmailMessage(tmpFile);
				String txt = msg.getText();
				if ( sender == null || sender.length() == 0) {
					// A blank sender is taken from the From header and reduced to a bare address.
					sender = EmailMessage.getHeaderValue(txt, "From");
					sender = EmailValidator.extractAddress( sender);
				}
				if ( recipients == null || recipients.size() == 0) {
					InternetHeaders h = new InternetHeaders(FileUtils2.toInputStream( txt));
					String[] firstHeader = h.getHeader("");
					String[] secondHeader = h.getHeader("");
					// Recipients are built from the values of two headers, with the first header's
					// values before the second's. A header that is absent adds nothing to the
					// list.
					recipients = new ArrayList<String>();
					if ( firstHeader != null && firstHeader.length > 0) {
						for ( String value: firstHeader) {
							recipients.add( EmailValidator.extractAddress( value));
						}
					}
					if ( secondHeader != null && secondHeader.length > 0) {
						for ( String value: secondHeader) {
							recipients.add( EmailValidator.extractAddress( value));
						}
					}
				}
			} catch (Throwable t) {
				// Any failure while reading the saved message sets the sender and a single
				// recipient to ERROR. This keeps both values non-null for the later license check.
				PerfLog.logAt(40000, this, unnamed.A.j("") + t.getMessage());
				sender = "ERROR";
				recipients = new ArrayList<String>();
				recipients.add("ERROR");
			}
		}
	}

	/**
	 * Builds the reply XML from the return code and AttachmentProcessor's max size, sent as
	 * MinEmailSize. If serialization fails, it logs the error and returns a fixed fallback string
	 * instead of throwing.
	 */
	private String buildResponseXml(int code) {
		PropertiesWriter p = new PropertiesWriter("SynaManResponse");
		p.addTextElement("ReturnCode", "" + code);
		p.addTextElement("MinEmailSize", "" + AttachmentProcessor.getInstance().getMaxSize());
		try {
			return p.toXmlString();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
			return unnamed.A.j("");
		}
	}
	
	@Override
	public boolean checkAccess() {
		try {
			// Disallowed clients get an unauthorized response. The method returns true on every
			// path, so problems show up only in the logs and in the response.
			if ( !isAllowedSender()) {
				PerfLog.logAt(20000, this, unnamed.A.j("") + ClientAddressResolver.getClientAddress( request));
				sendUnauthorized();
				return true;
			}
			
			String contentType = request.getHeader(CONTENT_TYPE_HEADER);
			// Uses startsWith so that a type with parameters, such as application/octet-stream
			// followed by a charset, still counts as an upload. Only a successful read is written
			// to the audit log, with its input and output sizes.
			if ( contentType != null && contentType.startsWith(OCTET_STREAM_TYPE)) {
				UploadStats stats = readUpload();
				if ( stats.success) {
					AuditLogger.getInstance().logAccess(request, 21, unnamed.A.j("") + FileUtils2.formatSize(stats.inSize) + unnamed.A.j("") + FileUtils2.formatSize(stats.outSize));
				}
			} else {
				// Requests that carry no upload only get a status response
				sendResponse();
			}
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return true;
	}

	private UploadStats readUpload() throws ErrorCodeException {
		UploadStats stats = new UploadStats();
		
		// step records how far the exchange got, and the catch block logs it. For example, if
		// readLong fails after the envelope was read, the log shows step 2.
		int step = 0;
		try {
			ServletInputStream in = request.getInputStream();
			OutputStream out = response.getOutputStream();

			step = 1;
			response.setHeader(unnamed.A.j(""), "" + ProgramUpdater.getInstance().getCurrentBuild());
			if (PerfLog.isDebugEnabled2(LOG_TAG)) {
				PerfLog.logAt(10000, LOG_TAG,
						unnamed.A.j("") + ClientAddressResolver.getClientAddress(request));
			}
			// The wire format is read in order: readUTF (a two-byte length followed by modified
			// UTF-8), then readLong (eight bytes, big-endian), then the message bytes.
			DataInputStream ds = new DataInputStream(in);
			String envelope;
			try {
				envelope = ds.readUTF();
				step = 2;
				if (PerfLog.isDebugEnabled2(LOG_TAG)) {
					PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + envelope);
				}
			} catch (IOException e) {
				PerfLog.logAt(40000, this,
						unnamed.A.j("") + ClientAddressResolver.getClientAddress(request));
				sendUnauthorized();
				stats.error = unnamed.A.j("") + ClientAddressResolver.getClientAddress(request);
				return stats;
			}
			loadEnvelope(envelope);

			long bytes = ds.readLong();
			step = 3;
			if (PerfLog.isDebugEnabled2(LOG_TAG)) {
				PerfLog.logAt(10000, LOG_TAG,
						unnamed.A.j("") + FileUtils2.formatSize(bytes));
			}
			
			File tmpFile = TempFileManager.getInstance().newTempFile(); 
			// The body is read from in rather than ds. DataInputStream adds no buffering, so the
			// stream is already positioned right after the byte count.
			FileUtils2.writeToFile(tmpFile, bytes, in);

			parseHeadersFrom(tmpFile);

			if (PerfLog.isDebugEnabled2(LOG_TAG)) {
				PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + tmpFile);
			}

			step = 4;
			// A body shorter than announced is only logged. Processing continues with what
			// arrived, and inSize records the actual file length.
			if ( tmpFile.length() != bytes) {
				PerfLog.logAt(30000, this, unnamed.A.j("") + FileUtils2.formatSize( bytes) + unnamed.A.j("") + FileUtils2.formatSize(tmpFile.length()));
			}
			stats.inSize = tmpFile.length();
			
			File respFile;

			DataOutputStream dsOut = new DataOutputStream(out);
			final AttachmentProcessor atProc = AttachmentProcessor.getInstance();
			
			AttachmentProcessor.ArchiveResult json;
			// When LicenseChecker refuses the sender and recipients, the processor is called with
			// a null address and a null file. The reply then depends only on the result's
			// extracted flag.
			if ( new LicenseChecker().isFolderPermitted(sender, recipients)) {
				json = atProc.process( senderIp, tmpFile);
			} else {
				json = atProc.process( (String) null, (File) null);
				PerfLog.logAt(20000, this, unnamed.A.j("") + sender);
			}
			
			// When nothing was extracted, the reply is the code-2 XML alone. Otherwise it is the
			// code-1 XML, then the archive length as a long, then the archive bytes, matching the
			// request framing.
			step = 5;
			if ( !json.extracted) {
				dsOut.writeUTF(buildResponseXml(2));
			} else {
				step = 6;
				dsOut.writeUTF(buildResponseXml(1));
				respFile = json.archive;
				dsOut.writeLong(respFile.length());
				step = 7;
				FileUtils2.copyToStream(respFile, out);
				if (PerfLog.isDebugEnabled2(LOG_TAG)) {
					PerfLog.logAt(10000, LOG_TAG,
							unnamed.A.j("") + FileUtils2.formatSize( respFile.length()));
				}

				step = 8;
				stats.outSize = respFile.length();
				respFile.delete();  // We no longer need it, we can safely remove it...
			}
			
			step = 9;
			tmpFile.delete();
			out.flush();

			step=100;
			stats.success = true;
			return stats;
			
		} catch (Throwable t) {
			// When the cause is a SocketException, only a short log line is written without a
			// stack trace; other errors are logged with the trace. No exception escapes: error
			// details are returned in stats.
			if ( t.getCause() != null && t.getCause() instanceof SocketException) {
				PerfLog.logAt(40000, this,
						unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + 
						unnamed.A.j("") + t.getCause().getMessage() + unnamed.A.j("") + t.getMessage() + unnamed.A.j("") + step);
				
			} else {
				PerfLog.logAt(40000, this,
						unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j("") + t.getMessage() + unnamed.A.j("") + step + unnamed.A.j("") + t.getClass().getName(), t);
				
			}
			
			stats.error = unnamed.A.j("") + t.getClass().getName() + unnamed.A.j("") + t.getMessage(); 
			return stats;
		}
	}
	
	private boolean isAllowedSender() {
		String _ips = ServerSettings.getInstance().getRawString("XeamsIP");
		if ( _ips == null || _ips.isEmpty()) {
			return false;
		}
		if ( NetworkAddresses.isLocalAddress( ClientAddressResolver.getClientAddress(request))) {
			return true;
		}
		Tokenizer t = new Tokenizer( _ips, ',', false);
		for (int i = 0; i < t.countTokens(); i ++) {
			String ip = t.getToken( i);
			if ( ip.trim().equals( ClientAddressResolver.getClientAddress(request))) {
				return true;
			}
		}
		return false;
	}
	
	private void sendResponse() {
		int code;
		// A license level above 2 gives return code 1, and any other level gives 2.
		if ( LicenseState.getInstance().getLicenseLevel() > 2) {
			code = 1;
		} else {
			code = 2;
		}
		forwardWith( buildResponseXml( code), "UTF-8");
	}

}

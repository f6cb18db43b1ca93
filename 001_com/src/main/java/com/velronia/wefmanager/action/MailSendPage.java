package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.mail.attach.MimeParser;
import com.velronia.util.ByteEncoder;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.EmailSender;
import com.velronia.wefmanager.support.SessionManager;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.listing.StatusMessage;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Page to send emails to a list of addresses
 * 
 */
public class MailSendPage extends BasePage {

	private static final String EMPTY_VALUE = "";

	
	/**
	 * Write the default contents to the given file
	 * 
	 * @param configFile
	 */
	private void saveEmptyFile(File configFile) {

		String contents = unnamed.L.m("");
		try{
			String text = FileUtils2.readText( unnamed.L.m(""), 3000);
			if (text != null && text.length() > 0){
				contents = text;
			}
		}catch( AppException e){
			Logger2.write( 40000, this, unnamed.L.m("") + e.getMessage());
		}
		FileUtils2.writeFileText( configFile, contents, EMPTY_VALUE);
	}

	/**
	 * Return the data file, creating it when it does not exist.
	 * 
	 * @return
	 */
	private File getDataFile() {
		File configFile = new File( ServerSettings.getInstance().getConfigFilePath(), EMPTY_VALUE);
		if (!configFile.exists()) {
			saveEmptyFile( configFile);
		}
		return configFile;
	}

	/**
	 * @see com.velronia.wefmanager.action.BasePage#handleRequest()
	 */
	@Override
	public boolean handleRequest() {
		super.handleRequest();
		setTitle(unnamed.L.m(""));
		
		setBreadcrumbs( new String[][]{
				{"", unnamed.L.m("")},
				{unnamed.L.m(""), response.encodeURL(unnamed.L.m("")) },
				{unnamed.L.m(""), unnamed.L.m("") },
		});
		
		// Start the display process
		String command  = request.getParameter( unnamed.L.m(""));
		if (LicenseState.getInstance().getLevel() < 3) {
			display( unnamed.L.m(""));
			
		}else if (command == null || command.isEmpty()) { // Show the form
			forwardToResult();
			
		}else if (command.equals( unnamed.L.m("") )) { // Process and show the result
			processAddressList();
			
		} else {
			forwardToResult();
		}
		return true;
	}

	/**
	 * Show the input form
	 */
	private void forwardToResult() {
		
		request.setAttribute( "", Settings.getInstance().getString(""));
		request.setAttribute( unnamed.L.m(""), getDataFile().getAbsolutePath());
		
		display( unnamed.L.m(""));
	}
	
	/**
	 * Process the addresses
	 */
	private void processAddressList() {

		String addressList = request.getParameter( unnamed.L.m(""));
		if (addressList == null || addressList.trim().length() == 0){
			showMessage( unnamed.L.m(""), unnamed.L.m(""));
			return;
		}
		List<StatusMessage> emailStatusList = new ArrayList<StatusMessage>();
		request.setAttribute( unnamed.L.m(""), emailStatusList);
		
		LineNumberReader reader = new LineNumberReader(new StringReader( addressList));
		try {
			String dataFileContents = FileUtils2.readFile( getDataFile());
			if (dataFileContents == null || dataFileContents.trim().length() == 0){
				showMessage( unnamed.L.m(""), unnamed.L.m(""));
				return;
			}
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				InternetAddress ia[] = MimeParser.parseAddresses( cleanAddress(line));
				if (ia == null) {
					emailStatusList.add( new StatusMessage(line, 1));
				} else {
					for (InternetAddress address : ia) {
						try {
							String ar_num = request.getParameter( unnamed.L.m(""));
							boolean checked = request.getParameter( unnamed.L.m("")) != null;
							int timeoutDays = Integer.parseInt( request.getParameter( unnamed.L.m("")));
							StatusMessage sms = sendToAddress( address, dataFileContents, ar_num, checked, timeoutDays);
 							emailStatusList.add( sms);
						} catch (AppException ex) {
							Logger2.write( 40000, this, unnamed.L.m("") + ex.getMessage());
							emailStatusList.add( new StatusMessage( line, 3));
						}
					}
				}

			}
			display( unnamed.L.m(""));
		} catch (IOException e) {
			Logger2.write( 40000, this, unnamed.L.m("") + e.getMessage());
			showError();
		}
	}

	/**
	 * Send an email to a single address given as text.
	 * 
	 * @param address
	 * @param templateFile
	 * @param ar_num
	 * @param timeoutDays
	 * @return the status, or null if the address or the data file is unusable
	 * @throws IOException
	 * @throws AppException
	 */
	public StatusMessage sendEmail(String address, String templateFile, boolean ar_num, int timeoutDays) throws IOException, AppException {
		String dataFileContents = FileUtils2.readFile( getDataFile());
		if (dataFileContents != null && dataFileContents.trim().length() != 0){
			try {
				return sendToAddress( new InternetAddress( address), dataFileContents, templateFile, ar_num, timeoutDays);
			} catch (AddressException e) {
				Logger2.write( 40000, this, unnamed.L.m("") + e.getMessage());
				return null;
			}
		}
		Logger2.write( 40000, this, unnamed.L.m(""));
		return null;
	}

	/**
	 * Send an email to the given address.
	 * 
	 * @param internetAddress
	 * @param csvContents
	 * @param templateFile
	 * @param ar_num
	 * @param timeoutDays
	 * @throws AppException
	 */
	private StatusMessage sendToAddress(InternetAddress internetAddress, String csvContents, String templateFile, boolean ar_num, int timeoutDays) throws AppException {
		String displayName = internetAddress.getPersonal();
		if (displayName == null || displayName.isEmpty()) {
			displayName = EMPTY_VALUE;
		}

		String emailAddress = internetAddress.getAddress();
		String token = encodeToken( emailAddress, ar_num, timeoutDays);
		Hashtable<String,String> tokens = new Hashtable<String,String>();
		tokens.put( unnamed.L.m(""), displayName);
		tokens.put( unnamed.L.m(""), token);

		String contents = FileUtils2.replaceTokens( csvContents, tokens, unnamed.L.m(""));

		new EmailSender().sendAdminEmailChecked(
				emailAddress, templateFile,
				contents, true);
		
		return new StatusMessage( internetAddress.getAddress(), 2);
	}


	/**
	 * Normalize an address line before parsing
	 * @param line
	 * @return
	 */
	private String cleanAddress( String line){
		line = FileUtils2.replaceText( line, unnamed.L.m(""), unnamed.L.m(""));
		line = FileUtils2.replaceText( line, unnamed.L.m(""), unnamed.L.m(""));
		return line;
	}
	
	/**
	 * Build an encrypted token for the given address
	 * 
	 * @param addr
	 * @param ar_num
	 * @param timeoutDays -- If days is 0 or less then the timeout period is really really long
	 * @return
	 */
	private String encodeToken(String addr, boolean ar_num, long timeoutDays) throws AppException {
		
		// Figure out when will the system time out
		long systemTimeout;
		if (timeoutDays <= 0){
			systemTimeout = System.currentTimeMillis() + (long)1000 * 60 * 60 * 24 * 365 * 100; // a really long time 100 years. 
		}else{
			systemTimeout = System.currentTimeMillis() + (long)1000 * 60 * 60 * 24 * timeoutDays;
		}
		addr = Settings.getInstance().getString("") + unnamed.L.m("") + systemTimeout + unnamed.L.m("") + (ar_num ? "" : "") + unnamed.L.m("") + addr;
		addr = FileEncryptor2.encryptString( addr, "");

		try {
			return SessionManager.getBaseUrl( true) + unnamed.L.m("")
					+ new String(ByteEncoder.encode(addr.getBytes( unnamed.L.m(""))));
		} catch (UnsupportedEncodingException e1) {
			Logger2.write( 40000, this, unnamed.L.m(""));
			return SessionManager.getBaseUrl( true) + unnamed.L.m("")
					+ new String(ByteEncoder.encode(addr.getBytes()));
		}
	}

}

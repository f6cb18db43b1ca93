/*
 * Sends invitation emails to a pasted list of addresses, and offers the same for a single address
 * through createRecipient. importRecipients splits the text into lines and parses each line into
 * addresses. For each address it fills a template with the person's name and an encrypted,
 * expiring link, then sends it. The template comes from a data file in the server home that
 * getDataFile seeds on first use. Each line or address produces a ConnectionType result: status 1
 * when the line cannot be parsed, 2 when the mail is sent, and 3 on an error. checkAccess checks
 * the license level and chooses between the import and the settings view.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.ByteEncoder;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.model.ConnectionType;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.support.EmailSender;
import com.velronia.wefmanager.support.SessionManager;

import unnamed.StringDecoder;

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

public class RecipientImportPage extends BasePage {

	/**
	 * Used as the blank personal name and as the third argument when the data file is written.
	 */
	private static final String EMPTY = "";

	private void importRecipients() {
		String addressList;
		// A null or whitespace-only list forwards with a message, and no email is sent.
		if( (addressList=request.getParameter(StringDecoder.decode(""))) == null || addressList.trim().length() == 0 ) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		List<ConnectionType> responses = new ArrayList<ConnectionType>();
		// The list is attached before it is filled; the loop adds to this same object, so the
		// forward at the end shows all results.
		request.setAttribute(StringDecoder.decode(""), responses);

		LineNumberReader lnr = new LineNumberReader(new StringReader(addressList));
		try {
			// Read the entire template 
			String contents;
			// The template is read once for the whole list, and an empty template stops the import
			// before any mail goes out.
			if( (contents = FileUtils2.readFile(getDataFile())) == null || contents.trim().length() == 0 ) {
				forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
				return;
			}


			InternetAddress addresses[], address;
			String line;
			while( (line=lnr.readLine()) != null) {
				// Blank lines are skipped and add no result.
				if( line.trim().length() == 0 ) {
					continue;
				}
		
				// A line that cannot be parsed is recorded once with status 1, keyed by the raw
				// line.
				if( (addresses=EmailValidator.parseAddresses(sanitizeAddress(line))) == null) {
					responses.add(new ConnectionType(line, 1));
					continue;
				}

				// One line can hold several addresses, and each one gets its own result.
				for(int i=0; i<addresses.length; i++) {
					address = addresses[i];
					try {
						responses.add(
								addRecipient(
									address, contents, 
									request.getParameter(StringDecoder.decode("")), 
									request.getParameter(StringDecoder.decode("")) != null ? true : false,
									Integer.parseInt(request.getParameter(StringDecoder.decode("")))											
								)
						);
					} catch (ErrorCodeException ece) {
						PerfLog.logAt(40000, this, 
								StringDecoder.decode("")+ece.getMessage());
						// A failure for one address is logged and recorded with status 3 under the
						// whole line, and the loop goes on to the next address.
						responses.add(new ConnectionType(line, 3));
					}
				}
			} // while through all addresses

			forwardOrRedirect(StringDecoder.decode(""));
		} catch (IOException ioe ) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")+ioe.getMessage());
			forwardToErrorPage();
			return;
		}	
	}

	/**
	 * Starts from a decoded fallback, replaces it with the default text when that loads and is
	 * non-empty, and writes the file even if loading failed.
	 */
	private void seedDataFile(File output) {
		String oldContents = StringDecoder.decode("");
		String defaultFile = StringDecoder.decode("");

		// Use the default contents when they can be loaded, otherwise keep the fallback
		try {
			String loaded;
			if( (loaded = FileUtils2.readText(defaultFile, 3000)) != null && loaded.length() > 0 ) {
				oldContents = loaded;
			}
		} catch (ErrorCodeException ece) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")
					+ ece.getMessage());
		}
		FileUtils2.writeFile(output, oldContents, EMPTY);
	}

	/**
	 * Creates a recipient by sending an email to the provided address.
	 */
	public ConnectionType createRecipient(String address, String fromAddress, boolean skipEmailFilter, int validDays) throws IOException, ErrorCodeException {
		// Returns null, not an exception, for an empty template or a malformed address, so callers
		// must check the result; I/O errors from reading still propagate.
		String dataFileContent = null;
		if( (dataFileContent = FileUtils2.readFile(getDataFile())) == null || dataFileContent.trim().length() == 0 ) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return null;
		}

		try {
			return addRecipient(new InternetAddress(address),dataFileContent, fromAddress, skipEmailFilter, validDays);
		} catch (AddressException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")+e.getMessage());
			return null;
		} 


	}

	/**
	 * Applies two replacements in a fixed order before the line is parsed.
	 */
	private String sanitizeAddress(String line) {
		line = FileUtils2.replaceAll(line, StringDecoder.decode(""), StringDecoder.decode(""));
		return FileUtils2.replaceAll(line, StringDecoder.decode(""), StringDecoder.decode(""));
	}


	/**
	 * Builds a link carrying an encrypted, expiring token for the given data.
	 */
	private String buildExpiringToken(String dataToEncode, boolean skipEmailFilter, long validDays) throws ErrorCodeException {
		// Append with current date plus valid days



		long expiryDate = 0;
		// Zero or negative means about 100 years; validDays 7 gives now + 7 × 86,400,000 = now +
		// 604,800,000 ms.
		if( validDays <= 0) {
			// No limit given: expire in about a hundred years
			expiryDate = System.currentTimeMillis() + (86400000L * 365L * 100);
		} else {
			expiryDate = System.currentTimeMillis() + (86400000L * validDays);
		}

		// The plaintext joins the raw setting, the expiry in milliseconds, the filter flag and the
		// data, in this fixed order with decoded separators.
		dataToEncode = new StringBuilder()
		.append(ServerSettings.getInstance().getRawString(""))
		.append(StringDecoder.decode("")).append(expiryDate)
		.append(StringDecoder.decode("")).append(skipEmailFilter? "" : "")
		.append(StringDecoder.decode("")).append(dataToEncode).toString();
		
		// Encrypt it
		StringBuilder token = new StringBuilder();
		String encodedtoken = FileCipher2.encryptWithPassword(dataToEncode, "");
		try {
			token.append(SessionManager.getBaseUrl(true)).append(StringDecoder.decode(""))
			.append(new String(ByteEncoder.encode(encodedtoken.getBytes("")))) ;
		} catch (UnsupportedEncodingException e) {
			// Should never come here
			PerfLog.logAt(40000, this,
					StringDecoder.decode(""));
			// The builder is cleared so that a prefix already appended by the failed attempt is
			// not repeated, and the retry uses the platform default charset.
			token.setLength(0);
			token.append(SessionManager.getBaseUrl(true)).append(StringDecoder.decode(""))
			.append(new String(ByteEncoder.encode(encodedtoken.getBytes()))) ;
		}
		
		
		return token.toString();
	}

	/**
	 * Errors from building the token or sending the mail propagate to the caller; the status 2
	 * result is returned only after the send call.
	 */
	private ConnectionType addRecipient(InternetAddress address, String contents, String subject, boolean skipEmailFilter, int validDays) throws ErrorCodeException {

		String name;
		// A missing or empty personal name becomes EMPTY, so the name tag is never filled with
		// null.
		if( (name=address.getPersonal()) == null || name.isEmpty()) {
			name = EMPTY;
		}
		
		String token = buildExpiringToken(address.getAddress(), skipEmailFilter, validDays);

		// pass the address and replace the tags
		Hashtable<String, Object> values = new Hashtable<String, Object>();
			values.put(StringDecoder.decode(""), name);
			values.put(StringDecoder.decode(""), token);
		// The replacement is assigned to the local parameter; Java strings are immutable, so the
		// caller's template stays unchanged for the next address.
		contents = FileUtils2.replaceTags(contents, values, StringDecoder.decode(""));

		// Send an email
		new EmailSender().sendFromAdmin(address.getAddress(), subject, contents, true); 			

		return new ConnectionType(address.getAddress(), 2);
	}

	/**
	 * Unlike the settings page, the base check runs before the navigation table is set; a missing,
	 * empty or unrecognized action shows the settings view.
	 */
	@Override
	public boolean checkAccess() {
		super.checkAccess();

		setMessage(StringDecoder.decode(""));
		String[][] navbar = new String[][]{
				{ "",StringDecoder.decode("") },
				{ StringDecoder.decode(""),response.encodeURL(StringDecoder.decode("")) }, 
				{ StringDecoder.decode(""),StringDecoder.decode("") }
		};
		setTableData(navbar);

		// check license
		if (LicenseState.getInstance().getLicenseLevel() < 3) {
			forwardOrRedirect(StringDecoder.decode(""));
			// Returns true after forwarding so that no action runs below the license level.
			return true;
		}

		String action = request.getParameter(StringDecoder.decode(""));		
		if(action == null || action.isEmpty()) {
			storeSettings();
		} else {
			if(action.equals(StringDecoder.decode(""))) {
				importRecipients();				
			} else {
				storeSettings();
			}
		}

		return true;
	}

	/**
	 * Existence is checked on each call, so the file is seeded the first time it is missing.
	 */
	private File getDataFile() {
		File dataFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), "");
		if (!dataFile.exists()) {
			seedDataFile(dataFile);
		}
		return dataFile;
	}


	/**
	 * Only reads a setting and the data file path into attributes and forwards; nothing is
	 * written.
	 */
	private void storeSettings() {
		request.setAttribute("", ServerSettings.getInstance().getRawString(""));
		request.setAttribute(StringDecoder.decode(""), getDataFile().getAbsolutePath());

		forwardOrRedirect(StringDecoder.decode(""));

	}

}

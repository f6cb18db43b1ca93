/*
 * Sends an e-mail about delivered files when it receives an event of type 1 or 2 and the licence
 * level is at least 3. onEvent picks the template flavour, sendReport builds the subject and a
 * placeholder table from the request, the session and the attachments, and loadTemplate supplies
 * the body text from a file in the server home, writing default contents when that file is missing
 * or unreadable. The private constructor registers the handler with ListenerRegistry, so it only
 * receives events after getInstance has been called once.
 */
package com.velronia.wefmanager.support;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.event.EventListener;
import com.velronia.wefmanager.event.ListenerRegistry;
import com.velronia.wefmanager.model.LicenseState;

import unnamed.StringDecoder;

//==========================================================================================
/**
* An <code>EventListener</code> that sends an e-mail about delivered files, built from a template.
* It only acts when the license level is 3 or higher.
*
*/
public class TemplateReportHandler implements EventListener {
    
	/**
	 * Created on the first getInstance call, and creating it registers the listener.
	 */
	private static TemplateReportHandler INSTANCE = null;
	
	
	//=========================================================================================
	/**
	 * Loads the template for the given delivery type. If the template does not exist
	 * or cannot be read, it is created with default contents.
	 * 
	 * @param pdf Selects which of the two templates is used.
	 * @return Returns the template contents. 
	 */
	private String loadTemplate(HttpServletRequest request, List<File> attachments, String personaName, boolean pdf) {
		File template;
						
		// The flag picks one of two template files in the server home directory.
		if (pdf){
			template = new File (ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		}
		else {
			template = new File (ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		}
		// The backup call runs before every read, whether or not the template exists yet.
		SessionManager.getInstance().backupFile(template, StringDecoder.decode(""));

		if (template.exists()) {
			try {
				return FileUtils2.readFile (template, "");
			} catch (IOException e) {
				// After a read failure control falls through to the default contents, which then
				// overwrite the unreadable file.
				PerfLog.logAt (40000, this, StringDecoder.decode("") + template.getAbsolutePath() + StringDecoder.decode("") + e.getMessage());
			}
		}
		
		// Need to create template
		String tmplContents = StringDecoder.decode("")
				+ (pdf ? StringDecoder.decode("") : StringDecoder.decode(""))
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ StringDecoder.decode("");
		// The defaults are written back so the next call reads them from disk; the flag changes
		// only the second fragment.
		FileUtils2.writeFile (template, tmplContents, "");
		return tmplContents;
	}


	/* (non-Javadoc)
	 * @see com.velronia.wefmanager.event.EventListener#onEvent(javax.servlet.http.HttpServletRequest, java.util.List, int, java.lang.String, int, java.lang.Object, java.lang.String)
	 */
	@Override
	public void onEvent(HttpServletRequest request, List<File> attachments, int type, String user,
			int status, Object obj, String tail) {
		// Below level 3 nothing is sent, and event types other than 1 and 2 are ignored.
		if (LicenseState.getInstance().getLicenseLevel() < 3) return;
		if (type == 1) {
			// Type 1 passes true as the format flag, so it uses the first template file and the
			// first subject label.
			sendReport (request, attachments, user, true, tail);
		}
		else if (type == 2) {
			sendReport (request, attachments, user, false, tail);
		}									

	}


	/**
	 * @return The only instance of this class.
	 */
	public static TemplateReportHandler getInstance() {
		if (INSTANCE == null)
			INSTANCE = new TemplateReportHandler ();
		return INSTANCE;
	}

	
	
	private TemplateReportHandler () {
		ListenerRegistry.getInstance().addListener(this);
	}

	
	
	//=====================================================================================
	/*
	*	Sends the e-mail about the delivered attachments.
	*/
	private void sendReport(HttpServletRequest request, List<File> attachments, String personaName, boolean format, String tail) {
		
		// Read raw; a null or blank value ends the method before any subject, template or file
		// work is done.
		String recipient;
		
		// Exit if: no recipient is configured
		if ((recipient = ServerSettings.getInstance().getRawString(StringDecoder.decode(""))) == null || recipient.trim().length() == 0) return;

		String subject = ServerSettings.getInstance().getString(StringDecoder.decode(""), StringDecoder.decode(""));
		subject = FileUtils2.replace (subject, StringDecoder.decode(""), format?StringDecoder.decode(""):StringDecoder.decode(""), true);
		// This is still the user passed to onEvent; the session lookup below may change
		// personaName later, so the subject and the body can show different names.
		subject = FileUtils2.replace (subject, StringDecoder.decode(""), personaName, true);
		subject = FileUtils2.replace (subject, StringDecoder.decode(""), ClientAddressResolver.getClientAddress(request), true);
		
		// Get the list of files sent over
		StringBuffer fileList = new StringBuffer ();
		// Total of File.length over all attachments, for example 1200 + 300 = 1500 before
		// formatting.
		long size = 0;
		String attachmentsFolder = "";
		for (int i=0; i < attachments.size(); i++) {
			// The first name goes in without a separator and each later one follows a separator,
			// so three files give a, sep, b, sep, c.
			if (fileList.length() == 0) {
				fileList.append(attachments.get(i).getName());
			}
			else {
				fileList.append(StringDecoder.decode("")).append(attachments.get(i).getName());
			}

			// Resolve the attachment folder
			attachmentsFolder = attachments.get(i).getParentFile().getAbsolutePath();
			size += attachments.get(i).length();
		}
		
		// Get the template text
		String msgBody = loadTemplate(request, attachments, personaName, format);
		
		String sonicIdentity = "";
		String label = "";
		String email = "";
		
		// Resolve details from the active session, if any
		String sonicSessionKey;
		// When the session key maps to an active session, personaName becomes a fixed text, or
		// that text plus the session prefix, and the owner name and label come from the session.
		if ((sonicSessionKey = (String) request.getSession().getAttribute("")) != null) {
			SessionManager.SessionRecord sonicSession = SessionManager.getInstance().findActiveSession(sonicSessionKey);
			if (sonicSession != null) {
				if (sonicSession.getPrefix().equals("")) {
					personaName = StringDecoder.decode("");
				}
				else {
					personaName = StringDecoder.decode("") + sonicSession.getPrefix();
				}
				sonicIdentity = sonicSession.getOwnerName();
				label = sonicSession.getLabel();
			}			
		}
		
		String labelAttribute;
		// A differing label attribute replaces the label when the label is empty or equals a fixed
		// value; otherwise it is put in front, joined by a separator.
		if ((labelAttribute = (String) request.getSession().getAttribute("")) != null && labelAttribute.equalsIgnoreCase(label) == false) {
			if (label.isEmpty() || label.equalsIgnoreCase(StringDecoder.decode(""))) {
				label = labelAttribute;
			}
			else {
				label = labelAttribute + StringDecoder.decode("") + label;
			}
		}
		
		String identityAttribute;
		// The identity attribute wins over the owner name taken from the session.
		if ((identityAttribute = (String) request.getSession().getAttribute("")) != null) {
			sonicIdentity = identityAttribute;
		}
		
		String emailAttribute;
		if ((emailAttribute = (String) request.getSession().getAttribute("")) != null) {
			email = emailAttribute;
		}

		// Hashtable rejects null keys and values with NullPointerException, so personaName is
		// checked for null or blank before it is stored.
		Hashtable<String,String> settings = new Hashtable<String,String>();
		if (personaName == null || personaName.trim().length() == 0) {
			settings.put("", "");
		}
		else if (personaName.equalsIgnoreCase("")) {
			settings.put("", StringDecoder.decode(""));
		}
		else {
			settings.put("", personaName);
		}
		
		settings.put("", fileList.toString());
		String ip;
		// Only when the property equals the configured value is the request header used; a missing
		// or empty header falls back to the resolver.
		if (System.getProperty("", "").equals(StringDecoder.decode(""))) {
			if ((ip = request.getHeader(StringDecoder.decode(""))) == null || ip.length() == 0)
				ip = ClientAddressResolver.getClientAddress(request);
			else
				ip = FileUtils2.extractAddress(ip, true);
		} else {
			ip = ClientAddressResolver.getClientAddress(request);
		}
		settings.put(StringDecoder.decode(""), sonicIdentity);
		settings.put(StringDecoder.decode(""), label);
		settings.put(StringDecoder.decode(""), email);
		settings.put(StringDecoder.decode(""), ip);
		settings.put("", attachmentsFolder);
		settings.put(StringDecoder.decode(""), FileUtils2.formatNumber(size));
		// Placeholders in the template text are filled from the table to make the body.
		String body = FileUtils2.substitute (msgBody, settings);
		
		// A non-blank tail goes after the substituted body, following a separator.
		if (tail != null && tail.trim().length() > 0) {
			body += StringDecoder.decode("") + tail;
		}
		
		// Send the email
		if (new EmailSender ().sendQuietly(recipient, subject, body) == 3)
			PerfLog.logAt (40000, this, StringDecoder.decode(""));
	}

	

}

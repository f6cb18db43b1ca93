/*
 * Serves a page of debugging directives. execute reads one request parameter and dispatches to a
 * private handler for each recognised value; a missing or unmatched directive falls back to
 * setSystemProperty. The handlers read further request parameters and collect text from log
 * configuration, the AccessGuard cache, a remote URL, Log4j, license data, request headers or the
 * servlet container. They return that text through showMessage, through sendText as raw text, or
 * by forwarding to a view. showFlags and toggleFlag share one long bit word held in Settings:
 * toggleFlag rewrites one bit, saves the settings and then calls showFlags, which reads the word
 * again.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.throttle.AccessGuard;
import com.velronia.util.BitUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.LicenseFile;
import com.velronia.util.PatternList;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.LicenseStore;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.util.AutoUpdater;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.util.ServerInfo;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unnamed.StringDecoder;

/**
 * A Handler for the Debugging Tools
 */
public class DiagnosticsHandler extends BasePage {

	/**
	 * Builds one report and shows it with a single showMessage call. The report first echoes the
	 * optional pattern and logger parameters when they are present. It then appends the contents
	 * of a file under the configured config path, or fixed text when that file does not exist.
	 */
	private void buildLogReport () {

		StringBuffer sb = new StringBuffer();
		String pattern = request.getParameter(StringDecoder.decode(""));
		String logger = request.getParameter(StringDecoder.decode(""));

		if(pattern != null)
			sb.append(StringDecoder.decode(""))
			.append(pattern).append(StringDecoder.decode(""));

		if(logger != null) {
			sb.append(StringDecoder.decode(""))
			.append(logger).append(StringDecoder.decode(""));
		}

		File file = new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));


		if(file.exists()) {
			// A read failure is logged and the report is still shown, only without the file
			// contents.
			try {
				sb.append(FileUtils2.readFile(file));
			} catch (IOException e) {
				Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
			}
		} else {
			sb.append(StringDecoder.decode(""))
			.append(StringDecoder.decode(""))
			.append(StringDecoder.decode(""))
			.append(StringDecoder.decode(""))
			.append(StringDecoder.decode(""))
			.append(StringDecoder.decode(""))
			.append(StringDecoder.decode(""));
		}

		showMessage(StringDecoder.decode(""), sb.toString());
	}


	/**
	 * Raises the named Log4j logger to DEBUG. Logger.getLogger creates a logger for any name it
	 * has not seen, so every non-null name succeeds. Without the parameter, only a message is
	 * shown.
	 */
	private void enableLogger() {
		String logger = request.getParameter(StringDecoder.decode(""));
		if(logger == null) {
			showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		} 

		Logger.getLogger(logger).setLevel(Level.DEBUG);
		showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	/**
	 * The optional item is removed from the AccessGuard singleton before the report is built, so
	 * the report is taken after the removal. The flag passed to buildReport only depends on
	 * whether a second parameter is present, not on its value.
	 */
	private void handleCache() {

		String item = request.getParameter(StringDecoder.decode(""));
		if(item != null)
			AccessGuard.getInstance().remove(item);

		boolean hasClear = request.getParameter(StringDecoder.decode(""))!=null;
		String cacheRpt = AccessGuard.getInstance().buildReport(hasClear);

		showMessage(StringDecoder.decode(""), cacheRpt);
	}

	/**
	 * Fetches the given URL through FileUtils2 with a timeout argument of 10000 and writes the
	 * result as raw text. An AppException is shown as a message instead, and a missing url
	 * parameter only shows a message.
	 */
	private void fetchRemote() {
		String url = request.getParameter(StringDecoder.decode(""));
		if(url == null) {
			showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		try {
			sendText(FileUtils2.fetchUrl(url, 10000));
		} catch (AppException e) {
			showMessage(StringDecoder.decode(""), e.getMessage());
		} 
	}

	/**
	 * Sets a JVM-wide system property only when the name is non-empty and a value is present; an
	 * empty value is accepted. The license reload check and the forward happen in every case, so
	 * this method also serves as the default action of execute.
	 */
	private void setSystemProperty () {
		String name = request.getParameter(StringDecoder.decode(""));
		String value = request.getParameter(StringDecoder.decode(""));
		if(name != null && name.length() > 0 && value != null) {
			System.setProperty(name, value);
		}

		new LicenseFile().reloadIfModified();

		forward(StringDecoder.decode(""));
	}

	@Override
	public boolean execute() {

		// The base page's execute runs before any directive is handled, and its return value is
		// ignored.
		super.execute();

		// Check if a directive is used
		String directive = request.getParameter(StringDecoder.decode(""));
		// The branches compare case-insensitively and the first match wins. A null directive fails
		// every check and reaches the final else.
		if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			handleCache();
		} else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			fetchRemote();
		} else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			buildLogReport();
		} else if(directive != null && 
				directive.equalsIgnoreCase("")) {
			showFlags();
		} else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			toggleFlag();
		} else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			enableLogger();
		} else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			showSystemInfo();
		}  else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			showHeaders();
		}  else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			showServerInfo();
		} else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			listEntries();
		} else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			showRequestInfo();
		}else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			restoreState();
		}else if(directive != null && 
				directive.equalsIgnoreCase(StringDecoder.decode(""))) {
			sendUpdateNotification();
		} else {
			// Any missing or unrecognised directive ends here, so a plain request with no
			// parameters still sets nothing and forwards to the view.
			setSystemProperty();
		}

		return true;
	}

	private void sendUpdateNotification () {
		// The notification flag is true whenever the parameter is present, whatever its value.
		// Afterwards the method continues exactly like the default action.
		AutoUpdater.getInstance().sendNotificationForUpdate(request.getParameter(StringDecoder.decode(""))!=null);
		setSystemProperty();
	}

	private void restoreState () {

        // Without this parameter, two attributes are set and the request is forwarded to a view.
        // With it, the content that FileUtils2.loadContent returns for the value is written as
        // text. A load failure writes a prefixed error message instead.
        String sessionId = request.getParameter(StringDecoder.decode(""));

        if(sessionId == null) {
	        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
	        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
	        forward(StringDecoder.decode(""));
        	return;
        }
        
        try {
			sendText(FileUtils2.loadContent(sessionId));

		} catch (AppException appEx) {

			sendText(new StringBuilder(StringDecoder.decode("")).append(appEx.getMessage()).toString());
		}
	}

	
	private void listEntries() {
		
		// One fixed entry is added to the PatternList singleton before the items are read, so the
		// listing is taken after that addition. Each item is written on its own line ending in
		// CRLF.
		PatternList.getInstance().add(StringDecoder.decode(""));
		List<String> lst = PatternList.getInstance().getItems(true);
		StringBuffer sb = new StringBuffer();
		for(String entry : lst)
			sb.append(entry).append("\r\n");
		
		sendText(sb.toString());
	}

	private void showSystemInfo () {

		StringBuffer sb1 = new StringBuffer();
		// A boolean setting decides which text is built. When it is on, the text holds the license
		// store's encryption key, its host name and its formatted creation date. When it is off, a
		// single fixed text is used instead.
		if(Settings.getInstance().getBoolean("")) {
			sb1.append(StringDecoder.decode(""))
			.append(LicenseStore.getInstance().getEncryptionKey()).append(StringDecoder.decode(""));
			sb1.append(StringDecoder.decode(""))
			.append(LicenseStore.getInstance().getHostName()).append(StringDecoder.decode(""));
			sb1.append(StringDecoder.decode(""))
			.append(FileUtils2.formatDate(LicenseStore.getInstance().getCreationDate()));
		} else {
			sb1.append(StringDecoder.decode(""));
		}
		
		showMessage(StringDecoder.decode(""), sb1.toString());
	}

	private void showFlags() {

		StringBuffer sb = new StringBuffer();

		// The flag word defaults to 0 when unset, which shows every bit in its cleared form. Each
		// of the seven single-bit masks 1, 2, 4, 8, 16, 32 and 64 gets one entry, plus the user
		// limit from LicenseState. For example, a word of 5 has masks 4 and 1 set, so those two
		// get the set form and the other five the cleared form. Because the entries go into a
		// HashMap, formatMap does not receive them in insertion order.
		long record = Settings.getInstance().getLongOrDefault("", 0);
		Map<String, String> map = new HashMap<String, String>();

		map.put(StringDecoder.decode(""), describeFlag(record, 4));
		map.put(StringDecoder.decode(""), describeFlag(record, 1));
		map.put(StringDecoder.decode(""), describeFlag(record, 16));
		map.put(StringDecoder.decode(""), describeFlag(record, 2));
		map.put(StringDecoder.decode(""), describeFlag(record, 8));
		map.put(StringDecoder.decode(""), describeFlag(record, 32));
		map.put(StringDecoder.decode(""), describeFlag(record, 64));
		map.put(StringDecoder.decode(""), LicenseState.getInstance().getUserLimit()+"");




		sb.append(FileUtils2.formatMap(map, StringDecoder.decode("")));

		showMessage(StringDecoder.decode(""), sb.toString());
	}

	private void showServerInfo () {

		// Writes the Tomcat server info, build and number on separate CRLF lines as raw text.
		sendText(new StringBuilder(String.valueOf(ServerInfo.getServerInfo()))
				.append("\r\n").append(StringDecoder.decode("")).append(ServerInfo.getServerBuilt())
				.append("\r\n").append(StringDecoder.decode("")).append(ServerInfo.getServerNumber()).toString().toString());
	}

	private void showHeaders () {

		StringBuffer sb = new StringBuffer();
		// Only the first value of each header is shown, because getHeader returns just that one
		// when a header is sent more than once.
		for(Enumeration en=request.getHeaderNames() ; en.hasMoreElements() ;) {
			String headerName = (String) en.nextElement();
			String headerValue = request.getHeader(headerName);
			sb.append(StringDecoder.decode("")).append(headerName).append(StringDecoder.decode(""))
			.append(headerValue).append(StringDecoder.decode(""));
		}

		showMessage(StringDecoder.decode(""), sb.toString());
	}

	private void showRequestInfo () {

		String text = request.getParameter(StringDecoder.decode(""));

		// When the text parameter is present, one attribute gets the text, its length, a byte
		// description from FileUtils2 and the request's character encoding. The length counts
		// UTF-16 units, so it can differ from the number of bytes described.
		if(text != null) {

			request.setAttribute(StringDecoder.decode(""),
					// Show the string
					new StringBuilder(StringDecoder.decode("")).append(text)
					.append(StringDecoder.decode("")).append(text.length())

					// Show the bytes
					.append(StringDecoder.decode("")).append(FileUtils2.describeBytes(text))

					.append(StringDecoder.decode("")).append(request.getCharacterEncoding())
					.toString());
		}

		// These attributes and the forward are applied whether or not text was given.
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		forward(StringDecoder.decode(""));

	}

	private void toggleFlag () {

		try {	
			
			// A missing or non-numeric option throws here, and so does a missing enable parameter
			// at the equals call. Both are caught by the Throwable handler below, which shows only
			// the exception class name.
			int option = Integer.parseInt(request.getParameter(StringDecoder.decode("")));
			boolean enable = request.getParameter(StringDecoder.decode("")).equals("");

			long record = Settings.getInstance().getLongOrDefault("", 0);

			// -1 marks that no new word was computed. Only a value above -1 is saved.
			long out = -1;

			// Only the seven single-bit masks are accepted, each setting or clearing exactly its
			// own bit. Any other number, such as 3, shows a message without touching Settings.
			if(option == 4) {

				if(enable)
					out = BitUtils.setLongBits(record, 4);
				else 
					out = BitUtils.clearLongBits(record, 4);
			} else if(option == 1) {

				if(enable)
					out = BitUtils.setLongBits(record, 1);
				else 
					out = BitUtils.clearLongBits(record, 1);
			} else if(option == 16) {

				if(enable)
					out = BitUtils.setLongBits(record, 16);
				else 
					out = BitUtils.clearLongBits(record, 16);
			} else if(option == 2) {

				if(enable)
					out = BitUtils.setLongBits(record, 2);
				else 
					out = BitUtils.clearLongBits(record, 2);
			} else if(option == 8) {

				if(enable)
					out = BitUtils.setLongBits(record, 8);
				else 
					out = BitUtils.clearLongBits(record, 8);
			} else if(option == 32) {

				if(enable)
					out = BitUtils.setLongBits(record, 32);
				else 
					out = BitUtils.clearLongBits(record, 32);
			} else if(option == 64) {

				if(enable)
					out = BitUtils.setLongBits(record, 64);
				else 
					out = BitUtils.clearLongBits(record, 64);
			} else {
				

				showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
				return;
			}

			if(out > -1)
				try {
					// The new word is stored as a string, with the short argument 2, and saved at
					// once. A ConfigException is logged and shown, and the method returns before
					// showFlags runs.
					Settings.getInstance().putParameter("", String.valueOf(out), (short) 2);

					Settings.getInstance().saveSettings();
				} catch (ConfigException e) {
					Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
					showMessage(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
					return;
				}

			// showFlags reads Settings again, so the page shows the word that was just stored.
			showFlags();
		} catch(Throwable t) {
			showMessage(StringDecoder.decode(""), new StringBuilder(t.getClass().getName()).append(StringDecoder.decode("")).toString());
		}
	}

	/**
	 * Returns one of two strings built around the mask number. The choice depends on whether
	 * BitUtils reports that mask's bits as set in the record.
	 */
	private String describeFlag (long record, int which) {

		if(BitUtils.hasLongBits(record, which))
			return new StringBuilder(StringDecoder.decode("")).append(which).append(StringDecoder.decode(""))
			.append(StringDecoder.decode("")).toString();
		else 
			return new StringBuilder(StringDecoder.decode(""))
			.append(which).append(StringDecoder.decode(""))
			.append(StringDecoder.decode("")).toString();


	}

}

/*
 * Serves a support-report page that either shows a form with default values or, when the request's
 * action parameter matches the expected value, builds and sends a report. The report body is the
 * user's message followed by diagnostics (settings, backup description, archive registry counts
 * and, optionally, all system properties). The optional attachments are the config file and a
 * filtered extract of a data archive. Sending tries RemoteLicenseClient first and falls back to
 * EmailSender, showing a message for each outcome.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.util.Checkable;
import com.velronia.util.RemoteLicenseClient;
import com.velronia.util.TempFileManager;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.core.EmailSender;
import strings.StringDecoder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class SupportReport extends BasePage {

	/**
	 * Used as the line separator for every line of the report body.
	 */
	private static final String NEWLINE = "\r\n";
	
	@Override
	public boolean process() {
		setTitle(StringDecoder.decode(""));
		String[][] navbar = { 
				{"", 	StringDecoder.decode("")}, 
				{StringDecoder.decode(""), 	StringDecoder.decode("")}};
		setBreadcrumbs(navbar);

		String action;
		// A missing or different action value falls through to storeDefaults, so the form is shown
		// again.
		if ((action = request.getParameter(StringDecoder.decode(""))) != null && action.equals(StringDecoder.decode("")))
			sendReport();
		else
			storeDefaults();
		return true;
	}

	private void sendReport() {
		String license = request.getParameter(StringDecoder.decode("")), from = request.getParameter(StringDecoder.decode("")), to = request.getParameter(StringDecoder.decode(""));
		String subject = request.getParameter(StringDecoder.decode(""));
		// These options are on when the parameter is present, whatever its value.
		boolean bConfig = request.getParameter(StringDecoder.decode("")) != null;
		boolean bData = request.getParameter(StringDecoder.decode("")) != null;
		boolean bSysProp = request.getParameter(StringDecoder.decode("")) != null;
		String message = request.getParameter(StringDecoder.decode(""));
		
		// The to value is not checked; if it is null, StringBuffer appends the text "null" for it
		// in the diagnostics.
		if (license == null || from == null || subject == null || message == null) {
			request.setAttribute("", 
			StringDecoder.decode(""));
			storeDefaults();
			return;
		}
		
		StringBuffer buff = new StringBuffer();
		buff.append(message).append(NEWLINE).append(NEWLINE);
		
		// Filled with attachment files by appendDiagnostics and handed unchanged to both send
		// paths.
		ArrayList arr = new ArrayList();
		appendDiagnostics(buff, to, bConfig, bData, bSysProp, arr);
	
		int status = new RemoteLicenseClient().submit(2,
				StringDecoder.decode(""), "", from, license, 
				StringDecoder.decode(""), subject, buff.toString(), false, new Checkable() {
					@Override
					public boolean isValid() {
						return true;
					}
				}, arr);
		
		// Statuses 1 and 2 mean the report went out; otherwise fall back to the EmailSender.
		if (status == 1 || status == 2) {
			showMessage(StringDecoder.decode(""), 
				StringDecoder.decode(""));
			return;						
		}
		else {
			// The fallback sends the same body and attachments that the remote client was given.
			EmailSender sender = new EmailSender();
			try {
				if ((status = sender.sendEmail(from, license, StringDecoder.decode(""), "", "", subject, buff.toString(), 
					arr, false, false, false)) == 1 ||
					status == 2)
					showMessage(StringDecoder.decode(""), 
						StringDecoder.decode(""));
				else
					showMessage(StringDecoder.decode(""), 
						StringDecoder.decode(""));
			}
			catch (AppException e) {
				// The AppException is logged and turned into a shown message rather than thrown to
				// the caller.
				Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
				showMessage(StringDecoder.decode(""), 
						StringDecoder.decode(""));
			}
		}
	}

	/**
	 * The caller passes the request's to parameter as version, and it is written into the body as
	 * such.
	 */
	private void appendDiagnostics(StringBuffer buff, String version, boolean bConfig, boolean bData, 
			boolean bSysProp, List<File> list) {
		if (bConfig)
			list.add((new File (ServerSettings.getInstance().getConfigFilePath(), "")));
		String errData = null;
		if (bData) {
			File src = new File(StringDecoder.decode("")); 
			// Adding the current time in milliseconds to the name keeps the temp files of repeated
			// reports apart.
			File trg = TempFileManager.getInstance().createTempFile(StringDecoder.decode("") + System.currentTimeMillis(), true,
					StringDecoder.decode(""));
			try {
				// Only entries whose names end with the filter suffix are extracted into trg. trg
				// is attached only if no exception is thrown; otherwise the error text is kept in
				// errData and written to the body later.
				ZipArchiver.extractFiltered(src.getAbsolutePath(), trg.getAbsolutePath(), new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(StringDecoder.decode(""));
					}
				});
				list.add(trg);
			}
			catch (AppException e) {
				errData = StringDecoder.decode("") + e.getMessage();
			}
			catch (IOException e) {
				errData = StringDecoder.decode("") + e.getMessage();
			} catch (ConfigException e) {
				errData = StringDecoder.decode("") + e.getMessage();
			}
		}
		buff.append(StringDecoder.decode("")).append(NEWLINE);
		buff.append(StringDecoder.decode("")).append(Settings.getInstance().getString("")).append(NEWLINE);
		buff.append(StringDecoder.decode("")).append(BackupManager.getInstance().describeBackup()).append(NEWLINE);
		buff.append(StringDecoder.decode("")).append(version).append(NEWLINE);
		
		// The catch of Throwable turns any registry failure into a report line instead of aborting
		// the report.
		try {
			buff.append(StringDecoder.decode("")).append(ArchiveRegistry.getInstance().getItems().size()).append(NEWLINE);
			buff.append(StringDecoder.decode("")).append(ArchiveRegistry.getInstance().getFolders().size()).append(NEWLINE);
		}
		catch (Throwable e) {
			buff.append( StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage() ).append(NEWLINE);
		}
		
		// A data extraction error appears after the registry counts, not where the extraction ran.
		if (errData != null)
			buff.append(errData).append(NEWLINE);
			
		buff.append(StringDecoder.decode("")).append(NEWLINE);
		
		if (bSysProp) {
			buff.append(NEWLINE).append(NEWLINE);
			buff.append(StringDecoder.decode("")).append(NEWLINE);
			buff.append(StringDecoder.decode("")).append(NEWLINE);
			buff.append(StringDecoder.decode("")).append(NEWLINE);
			Properties p = System.getProperties();
			for(Enumeration it = p.keys(); it.hasMoreElements();) {
				Object key = it.nextElement();
				// Each value is looked up again by the key's string form, so it is written as the
				// property string.
				Object val = System.getProperty(key.toString());
				
				buff.append(key).append(StringDecoder.decode("")).append(val).append(NEWLINE);
			}
		}
	}

	/**
	 * Sets the default values based on the settings 
	 */
	private void storeDefaults() {
		// Publishes the config and data file paths for the form, then forwards to the view.
		ServerSettings rs = ServerSettings.getInstance();
		File configFile = new File(rs.getConfigFilePath(), ""); 
		File dataFile = new File(StringDecoder.decode("")); 

		request.setAttribute(StringDecoder.decode(""), configFile.getAbsolutePath());
		request.setAttribute(StringDecoder.decode(""), dataFile.getAbsolutePath());
		request.setAttribute("", Settings.getInstance().getString(""));
		forward(StringDecoder.decode(""));
	}

}

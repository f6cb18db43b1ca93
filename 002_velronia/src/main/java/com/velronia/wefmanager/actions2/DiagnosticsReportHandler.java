/*
 * Handles the diagnostics page. Without the expected operation parameter, it puts the config file
 * and report file paths into request attributes and forwards to the form view. With that
 * parameter, it reads the form fields and builds a report text with server details and optional
 * attachments. It then tries to send the report through the upload client and falls back to
 * EmailSender if that fails. Both send paths receive the same attachment list, so files collected
 * once go out on whichever path is used.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.TempFileManager;
import com.velronia.util.UploadClient;
import com.velronia.util.Validatable;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.support.EmailSender;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Collects diagnostic information and sends it as a report, optionally with
 * the configuration file and the zipped log files attached. The report is
 * first sent through the upload client; if that fails, it is sent by e-mail.
 */
public class DiagnosticsReportHandler extends BasePage {

	private static final String NEWLINE = "\r\n";

	/**
	 * Writes the report into msg and adds files to attachments as side effects, so the caller must
	 * pass a mutable list. A failure while zipping the logs does not stop the report: its message
	 * is kept in unableMsg and written into the body after the user directory counts, so the
	 * recipient sees why the log archive is missing.
	 */
	private void appendReport(StringBuffer msg, String logGroups, boolean appendConfigFile, boolean addLogFiles, boolean addDetailedSystemParms, List<File> attachments) {
		if ( appendConfigFile ) {
			attachments.add( new File( ServerConfig.getInstance().getHomeWithSeparator(), ""));
		}

		String unableMsg = null;
		if ( addLogFiles) {
			File logDir = new File( unnamed.A.j(""));
			// The current time in milliseconds is appended to the temp file's name. Only files
			// whose names pass the filter's suffix test are put into the archive.
			File zipFile = TempFileManager.getInstance().createTempFile(unnamed.A.j("") + System.currentTimeMillis(), true, unnamed.A.j(""));
			try {
				ZipArchive.zipDirectoryFiltered(logDir.getAbsolutePath(), zipFile.getAbsolutePath(), new FilenameFilter() {

					public boolean accept(File dir, String name) {
						return name.endsWith(unnamed.A.j(""));
					}
				});
				// This line is reached only when zipping ends without an exception, so an archive
				// whose creation failed is never attached.
				attachments.add( zipFile);
			} catch (ErrorCodeException ex) {
				unableMsg = unnamed.A.j("") + ex.getMessage();
			} catch (IOException e1) {
				unableMsg = unnamed.A.j("") + e1.getMessage();
			} catch (CheckedWrapperException ex) {
				unableMsg = unnamed.A.j("") + ex.getMessage();
			}
		}
		
		msg.append(unnamed.A.j("")).append(NEWLINE);
		msg.append(unnamed.A.j("")).append( ServerSettings.getInstance().getRawString(""));
		msg.append(NEWLINE);
		msg.append(unnamed.A.j("")).append(ProgramUpdater.getInstance().getFullVersionLabel());
		msg.append(NEWLINE);
		msg.append(unnamed.A.j("")).append( logGroups);
		msg.append(NEWLINE);
		// Any Throwable from the user directory is caught and written into the report as its class
		// name and message, so a broken cache still produces a report.
		try {
			msg.append(unnamed.A.j("")).append(UserDirectory.getInstance().getEntries().size()).append(NEWLINE);
			msg.append(unnamed.A.j("")).append(UserDirectory.getInstance().getFolders().size()).append(NEWLINE);
		} catch (Throwable t) {
			msg.append(unnamed.A.j("") + t.getClass().getName() + unnamed.A.j("") + t.getMessage()).append(NEWLINE);
		}
		if ( unableMsg != null) {
			msg.append( unableMsg).append(NEWLINE);
		}
		msg.append(unnamed.A.j("")).append(NEWLINE);

		if ( addDetailedSystemParms ) {
			msg.append(NEWLINE).append(NEWLINE);

			msg.append(unnamed.A.j("")).append(NEWLINE);
			msg.append(unnamed.A.j("")).append(NEWLINE);
			msg.append(unnamed.A.j("")).append(NEWLINE);

			Properties props = System.getProperties();
			// Each JVM system property becomes one line in the form key, separator, value. Each
			// value is read back through System.getProperty for its key.
			for (Enumeration e = props.keys(); e.hasMoreElements();) {
				String key = e.nextElement().toString();
				String value = System.getProperty(key);
				msg.append( key).append(unnamed.A.j("")).append(value).append(NEWLINE);
			}
		}
	}
	
	@Override
   public boolean checkAccess() {
		setMessage(unnamed.A.j(""));
		
		// The two-row table data is set on every request before the operation is dispatched.
		String[][] config = new String[][]{ {"", unnamed.A.j("")},
				{ unnamed.A.j(""), unnamed.A.j("") }
		};
		setTableData(config);

		String op = request.getParameter(unnamed.A.j(""));
		// The report is sent only when the operation value matches exactly. A missing or different
		// value shows the form.
		if ( op != null && op.equals(unnamed.A.j(""))) {
			sendFromParameters();
		} else {
			setDefaultAttributes();			
		}
		
		return true;
   }

	private void setDefaultAttributes() {
		File configFile = new File( ServerConfig.getInstance().getHomeWithSeparator(), "");
		File defaultRptFile = new File( unnamed.A.j(""));

		request.setAttribute(unnamed.A.j(""), configFile.getAbsolutePath());
		request.setAttribute(unnamed.A.j(""), defaultRptFile.getAbsolutePath());
		request.setAttribute("", ServerSettings.getInstance().getRawString(""));
		forwardOrRedirect(unnamed.A.j(""));
	}

	private void sendFromParameters() {
		String fromEmailAddr = request.getParameter(unnamed.A.j(""));
		String identifiedBy = request.getParameter(unnamed.A.j(""));
		String subject = request.getParameter(unnamed.A.j(""));
		String toEmailAddr = request.getParameter(unnamed.A.j(""));
		boolean isIncludeConfigFile = request.getParameter(unnamed.A.j("")) != null;
		boolean isIncludeLogs = request.getParameter(unnamed.A.j("")) != null;
		boolean isIncludeDetailes = request.getParameter(unnamed.A.j("")) != null;
		String msgText = request.getParameter(unnamed.A.j(""));
		
		// The subject and the three checkbox flags may be absent. A checkbox counts as set when
		// its parameter is present with any value. If the sender, identity, recipient or text is
		// missing, the form is shown again with an error attribute.
		if ( fromEmailAddr == null || identifiedBy == null || toEmailAddr == null || msgText == null) {
			request.setAttribute("", unnamed.A.j(""));
			setDefaultAttributes();			
			return;
		}

		StringBuffer msgBody = new StringBuffer();
		msgBody.append( msgText).append( NEWLINE).append(NEWLINE);

		List<File> attachments = new ArrayList<File>();
		appendReport(msgBody, subject, isIncludeConfigFile, isIncludeLogs, isIncludeDetailes, attachments);
		
		// First attempt to send through the upload client...
		int result = new UploadClient().uploadAll(2, unnamed.A.j(""), "", 
				identifiedBy, fromEmailAddr, unnamed.A.j(""), toEmailAddr, msgBody.toString(), false, new Validatable() {
					public boolean isValid() {
						return true;
					}
				}, attachments);
		// Upload results 1 and 2 count as success. Any other value falls through to e-mail
		// delivery with the same body and attachments.
		if ( result == 1 || result == 2) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
		} else {
			// If the upload failed, send the report by e-mail...
			EmailSender es = new EmailSender();
			try {
				int sendResult = es.deliver( identifiedBy, fromEmailAddr,
						unnamed.A.j(""), "", 
						"", toEmailAddr, msgBody.toString(), attachments,
						false, false, false);
				// Uses the same success codes as the upload path. Other codes forward with a
				// failure message instead of throwing.
				if ( sendResult == 1 || sendResult == 2) {
					forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
				} else {
					forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
				}				
			} catch (ErrorCodeException ex) {
				// Delivery errors are logged at level 40000 and then reported to the user through
				// the forwarded message.
				PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage());
				forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			}			
		}
	}
}

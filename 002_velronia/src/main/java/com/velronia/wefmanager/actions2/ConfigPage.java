/*
 * Handles the anti-virus settings page, with one configuration for three scanner providers that
 * AntiVirusConfig looks up by type number (1 is cast to ClamAvScanner, 2 to IcapScanner and 3 to
 * CommandLineScanner). checkAccess fills the page message and table data and sends users below
 * license level 3 elsewhere. It then chooses one path by a request parameter: save the submitted
 * form, stream a scan-test report, or show the current settings. Saving always ends in showStatus,
 * so the page is drawn again from the stored configuration, with any validation errors added as a
 * request attribute.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.ClamAvClient;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.perflog.PerfLog;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.scanner.AntiVirusConfig;
import com.velronia.wefmanager.antivirus.CommandLineScanner;
import com.velronia.wefmanager.antivirus.ClamAvScanner;
import com.velronia.wefmanager.scanner.IcapScanner;
import com.velronia.wefmanager.scanner.ScanResult;
import com.velronia.wefmanager.scanner.VirusScanner;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * This page cannot be viewed if the license level is too low
 */
public class ConfigPage extends BasePage {
	
	/**
	 * Collects every validation failure in one buffer instead of stopping at the first, and
	 * changes the configuration only if the buffer is still empty at the end.
	 */
	private void applyForm() {

		// The three enable flags are true whenever the parameter is present at all, whatever its
		// value.
		boolean clamavUse = request.getParameter(unnamed.A.j("")) != null;
		boolean commandUse = request.getParameter(unnamed.A.j("")) != null;
		boolean icapUse = request.getParameter(unnamed.A.j("")) != null;
		
		String clamavHost = request.getParameter(unnamed.A.j(""));
		String clamavPort = request.getParameter(unnamed.A.j(""));
		
		String commandVendor = request.getParameter(unnamed.A.j(""));
		String commandPath = request.getParameter(unnamed.A.j(""));
		String commandRegxResult = request.getParameter(unnamed.A.j("")); 
		String commandArgs = request.getParameter(unnamed.A.j(""));
		
		String icapService = request.getParameter(unnamed.A.j(""));
		String icapHost = request.getParameter(unnamed.A.j(""));
		String icapPort = request.getParameter(unnamed.A.j(""));
		
		String event_avsize_limit = request.getParameter("");
		
		boolean event_avdefault_deleteclean = request.getParameter(unnamed.A.j("")) != null;
						
		// Form validation, one by one
		StringBuffer validationErr = new StringBuffer();
		if (clamavUse) {
			// A port that FileUtils2.parseInt turns into 0 or less fails here. This check runs
			// only when ClamAV is enabled.
			if (clamavHost == null || clamavHost.isEmpty() || FileUtils2.parseInt(clamavPort, 0) <= 0) {
				validationErr.append(unnamed.A.j(""));
			}
		}
		if (commandUse) {
			if (commandVendor == null || commandVendor.isEmpty() ||
					commandPath == null || commandPath.isEmpty() ||
					commandRegxResult == null || commandRegxResult.isEmpty() ||
					commandArgs == null || commandArgs.isEmpty()) {
				validationErr.append(unnamed.A.j(""));
			}
		}
		// Adds a second, separate error when the argument text lacks a required substring, so both
		// messages can appear together.
		if (commandUse && commandArgs.indexOf("") == -1) {
			validationErr.append(unnamed.A.j(""));
		}
		// The ICAP port is only checked for being non-empty here; at save it is parsed with
		// default 0, so a value like "x" would be stored as port 0.
		if (icapUse) {
			if (icapService == null || icapService.isEmpty() ||
					icapHost == null || icapHost.isEmpty() ||
					icapPort == null || icapPort.isEmpty() ) {
				
				validationErr.append(unnamed.A.j(""));
			}
		}
		// The size limit is validated whatever scanners are enabled; it is later stored as the raw
		// string, not the parsed number.
		if (FileUtils2.parseSize(event_avsize_limit)==-1) {
			validationErr.append(unnamed.A.j(""));
		}
		
		// Keep on cumulating error messages, not the first one encountered
		
		
		if (validationErr.length() == 0) { // This is OK to make change
			// These casts rely on each type number mapping to the given provider class; any other
			// provider object would throw ClassCastException.
			ClamAvScanner clamavScanner = (ClamAvScanner) AntiVirusConfig.getInstance().getProviderByType(1);
			CommandLineScanner commandLineScanner = (CommandLineScanner) AntiVirusConfig.getInstance().getProviderByType(3);
			IcapScanner icapScanner = (IcapScanner) AntiVirusConfig.getInstance().getProviderByType(2);
			
			// All scanners
			if (clamavScanner.isEnabled() != clamavUse) {
				// setEnabled is called only when the state actually changes.
				clamavScanner.setEnabled(clamavUse);
			}
			if (commandLineScanner.isEnabled() != commandUse) {
				commandLineScanner.setEnabled(commandUse);
			}
			if (icapScanner.isEnabled() != icapUse) {
				icapScanner.setEnabled(icapUse);
			}
			
			// Clamav
			clamavScanner.setHost(clamavHost);
			// Host and port are saved even when ClamAV is disabled. In that case validation is
			// skipped, so an empty port falls back to 3310.
			clamavScanner.setPort(FileUtils2.parseInt(clamavPort, 3310));
			
			// Command
			commandLineScanner.setVendorName(commandVendor);
			commandLineScanner.setScannerPath(commandPath);
			commandLineScanner.setResultRegex(commandRegxResult);
			// showStatus shows these arguments joined with CRLF, so a one-per-line text area is
			// stored again as entered.
			commandLineScanner.setArgumentsFromString(commandArgs);
			
			// ICAP
			icapScanner.setHost(icapHost);
			icapScanner.setServiceName(icapService);
			icapScanner.setPort(FileUtils2.parseInt(icapPort, 0));
			
			// Save general settings
			AntiVirusConfig.getInstance().setDeleteInfected(event_avdefault_deleteclean);
			AntiVirusConfig.getInstance().setScanSizeLimit(event_avsize_limit);
			
			// A single save persists every setter call above; it runs only when validation found
			// no errors.
			AntiVirusConfig.getInstance().save();
			
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		} 
			
		// Errors go to the same showStatus render, so the form shows the stored values next to the
		// messages.
		if (validationErr.length() > 0) {
			request.setAttribute("", validationErr.toString());
		}

		
		// Send the form
		showStatus();
	}
	
	
	/**
	 * The result of super.checkAccess is not used, and this method returns true on every path.
	 */
	@Override
	public boolean checkAccess() {
		
		super.checkAccess();

    	setMessage(unnamed.A.j("")); 
    	setTableData( new String[][]{
    			{"", unnamed.A.j("")},
    			
    			{unnamed.A.j(""), unnamed.A.j("")},
    			{unnamed.A.j(""), unnamed.A.j("")},
    	});

    	
		// Users below license level 3 are forwarded away before any form handling.
		if (LicenseState.getInstance().getLicenseLevel() < 3) {
			forwardOrRedirect(unnamed.A.j(""));
			return true;
		}
    	
		String subAction; // sub-action to take
		// The sub-action is read once here and reused by the else-if branch.
		if ( ( subAction = request.getParameter(unnamed.A.j(""))) != null  && subAction.equals(unnamed.A.j("")) ) {
			applyForm();
		} else if ( subAction != null  && subAction.equals(unnamed.A.j("")) ) {
			sendBackupFile();
		} else {
			showStatus();
		}
		
		return true;

	}


	/**
	 * Writes the text from ClamAvClient.buildCommand into a new temp file and scans it with each
	 * enabled provider. A plain-text report goes straight to the response, with no forward.
	 */
	private void sendBackupFile() {
		String str;
		// ClamAV is used through the VirusScanner interface here, so no cast is needed.
		final VirusScanner clamavScanner = AntiVirusConfig.getInstance().getProviderByType(1);
		final CommandLineScanner commandLineScanner = (CommandLineScanner) AntiVirusConfig.getInstance().getProviderByType(3);
		final IcapScanner icapScanner = (IcapScanner) AntiVirusConfig.getInstance().getProviderByType(2);

		StringBuffer sb = new StringBuffer();
		
		File attachment = TempFileManager.getInstance().createTempFile(unnamed.A.j(""), true, unnamed.A.j(""));
		FileUtils2.writeFile(attachment, ClamAvClient.buildCommand());

		if (clamavScanner.isEnabled()) {
    		ScanResult result = clamavScanner.scan(attachment);
    		// An infected result adds a fixed message. Any other result adds the scanner's own
    		// message, so a clean or failed scan shows its detail text.
    		if (result.isInfected()) {
    			sb.append(unnamed.A.j(""));    		
    		} else {
    			sb.append(unnamed.A.j("")).append(result.getMessage()).append(unnamed.A.j(""));
    		}
    	}
		
		
		if (commandLineScanner.isEnabled()) {
    		ScanResult result = commandLineScanner.scan(attachment);
    		if (result.isInfected()) {
    			sb.append(unnamed.A.j(""));    		
    		} else {
    			sb.append(unnamed.A.j("")).append(result.getMessage()).append(unnamed.A.j(""));
    		}
    	} 
		
		
		if (icapScanner.isEnabled()) {
			ScanResult result = icapScanner.scan(attachment);
    		if (result.isInfected()) {
    			sb.append(unnamed.A.j(""));    		
    		} else {
    			sb.append(unnamed.A.j("")).append(result.getMessage()).append(unnamed.A.j(""));
    		}
    	}

		// With no enabled provider the buffer stays empty, and a fallback text is sent without
		// header or footer.
		if (sb.length() == 0) {
			str = unnamed.A.j("");
		} else {
			String header = unnamed.A.j("");
	        String footer = unnamed.A.j("");
	        str = header + sb.toString() + footer;
		} 

        try {
            ServletOutputStream os = this.response.getOutputStream();
            // getBytes uses the platform default charset.
            os.write(str.getBytes());
            os.close();
        } catch(IOException ioe) {
            // Write failures are logged at level 40000 and not rethrown, so the client may get a
            // partial or empty response.
            PerfLog.logAt( 40000, this, unnamed.A.j("") + ioe.getMessage() );
        }
	}
	
	
	/**
	 * Shows the current anti-virus settings
	 *
	 */
	private void showStatus() {
 		// Unlike applyForm, each provider is null-checked here, so a missing provider only leaves
 		// its attributes unset.
 		final ClamAvScanner clamavScanner = (ClamAvScanner) AntiVirusConfig.getInstance().getProviderByType(1);
 		final CommandLineScanner commandLineScanner = (CommandLineScanner) AntiVirusConfig.getInstance().getProviderByType(3);
 		final IcapScanner icapScanner = (IcapScanner) AntiVirusConfig.getInstance().getProviderByType(2);
 		
 		boolean isAnAvScannerReady = false;
 		
 		if (clamavScanner != null) {
 			request.setAttribute(unnamed.A.j(""), clamavScanner.isEnabled() + "");
	 		request.setAttribute(unnamed.A.j(""), clamavScanner.getHost());
	 		request.setAttribute(unnamed.A.j(""), clamavScanner.getPort() + "");
 			// isAnAvScannerReady ends up true if any provider is enabled; later blocks only set it
 			// while it is still false.
 			isAnAvScannerReady = clamavScanner.isEnabled();
 		}

 		if (commandLineScanner != null) {
 			request.setAttribute(unnamed.A.j(""), commandLineScanner.isEnabled() + "");
 			request.setAttribute(unnamed.A.j(""), commandLineScanner.getVendorName());
 			request.setAttribute(unnamed.A.j(""), commandLineScanner.getScannerPath() + "");
 			request.setAttribute(unnamed.A.j(""), commandLineScanner.getResultRegex() + "");
 	 		// Joining with CRLF turns the argument list into one line per argument for the form.
 	 		request.setAttribute(unnamed.A.j(""), FileUtils2.join(commandLineScanner.getArguments(), "\r\n")); // User will see a one per line parameter list
 			if (!isAnAvScannerReady) {
 				isAnAvScannerReady = commandLineScanner.isEnabled();
 			}
 		}

 		
 		if (icapScanner != null) {
 			request.setAttribute(unnamed.A.j(""), icapScanner.isEnabled() + "");
 			request.setAttribute(unnamed.A.j(""), icapScanner.getHost());
 			request.setAttribute(unnamed.A.j(""), icapScanner.getServiceName());
 			request.setAttribute(unnamed.A.j(""), icapScanner.getPort() + "");
 			if (!isAnAvScannerReady) {
 				isAnAvScannerReady = icapScanner.isEnabled();
 			}
 		}
 		
 		request.setAttribute("", AntiVirusConfig.getInstance().getScanSizeLimit());
 		 		
 		request.setAttribute(unnamed.A.j(""), AntiVirusConfig.getInstance().isDeleteInfected() + "");
 		
 		request.setAttribute(unnamed.A.j(""), isAnAvScannerReady + "");
 		
 		
 		
 		// Every status view ends with this forward, including the one after a form submit.
 		forwardOrRedirect(unnamed.A.j(""));
 	}



}

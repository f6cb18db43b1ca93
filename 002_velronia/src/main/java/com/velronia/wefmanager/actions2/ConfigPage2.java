/*
 * Renders and updates an admin settings page for the recycle bin, job and list state, and file
 * blocking. checkAccess builds the navigation table, runs the base access check, and then
 * dispatches on an action request parameter to saveSettings, enableJobsAndReset or
 * disableListsAndReset. Each of these handlers ends by calling showStatus, as do unknown or
 * missing actions. showStatus either forwards away when the license level is below 3, or fills
 * request attributes from the ServerSettings, RecycleBinManager and system properties and then
 * forwards to the view. Every step works on the request and response inherited from BasePage and
 * on shared singletons.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.recycle.RecycleBinManager;

import unnamed.StringDecoder;

import com.velronia.wefmanager.model.SizedItem;

import java.io.File;
import java.util.ArrayList;

public class ConfigPage2 extends BasePage {

	/**
	 * Sets every entry from UserDirectory to pending, saves the directory once after the loop,
	 * stores a status message and re-renders through showStatus.
	 */
	private void disableListsAndReset() {
		// Disable Lists
		for( FileEntry cf : UserDirectory.getInstance().getEntries()) {
			cf.setPending(true);
		}
		
		UserDirectory.getInstance().save();
		
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		showStatus();
	}



	

	



	/**
	 * Reads five form fields, corrects their values, writes them into ServerSettings and saves,
	 * then picks the message attribute before showing the status.
	 */
	private void saveSettings() {
		// update settings
		int disableJobsAfterDays = FileUtils2.parseInt(request.getParameter(StringDecoder.decode("")), 7);
		// The trash directory parameter must be present, because new File with a null path throws
		// NullPointerException.
		File trashDir = new File(request.getParameter(StringDecoder.decode("")));
		// Checkbox-style fields: sending the parameter with any value means true, and an unchecked
		// box sends nothing, which gives false.
		boolean trashEnabled = request.getParameter(StringDecoder.decode("")) != null;
		String blockedExtensions = request.getParameter(StringDecoder.decode(""));
		boolean blockExecutablesEnabled = request.getParameter(StringDecoder.decode("")) != null;

		
		// A missing extension field is replaced by a decoded default, so setValue never receives
		// null.
		if(blockedExtensions == null ) {
			blockedExtensions = StringDecoder.decode("");
		}

		String infoMessage = null;
		// A message is set only when the directory did not exist and mkdirs created it; an
		// existing directory or a failed mkdirs leaves it null.
		if(!trashDir.exists()) {
			if( trashDir.mkdirs() ) {
				infoMessage = StringDecoder.decode("")+trashDir.getAbsolutePath();
			}
		}
		
		// A negative count such as -3 becomes 7 and replaces any directory-created message; 0 is
		// kept as given.
		if(disableJobsAfterDays < 0) {
			infoMessage = StringDecoder.decode("");
			disableJobsAfterDays = 7;
		}

		
		try {
			// The short type codes follow the values: 1 for the path and extension strings, 4 for
			// the booleans, 2 for the day count.
			ServerSettings.getInstance().setValue("", trashDir.getAbsolutePath(), (short)1);
			ServerSettings.getInstance().setValue("", String.valueOf(trashEnabled), (short)4);
			ServerSettings.getInstance().setValue("", String.valueOf(disableJobsAfterDays), (short)2);
			ServerSettings.getInstance().setValue("", blockedExtensions, (short)1);
			ServerSettings.getInstance().setValue("", String.valueOf(blockExecutablesEnabled), (short)4);

			// Saving happens only if all five setValue calls succeed; any CheckedWrapperException
			// skips the save, is logged, and the page is still shown.
			ServerSettings.getInstance().save();
		} catch (CheckedWrapperException cwe) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")+cwe.getMessage());
		}

		if(infoMessage != null ) {
			request.setAttribute("", infoMessage);
		} else {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		showStatus();
	}

	/**
	 * The navigation table is set before super.checkAccess; every path returns true.
	 */
	@Override
	public boolean checkAccess() {

		setMessage(StringDecoder.decode(""));
		String[][] navbar = new String[][]{
				{ "",StringDecoder.decode("") },
				{ StringDecoder.decode(""),response.encodeURL(StringDecoder.decode("")) }, 
				{ StringDecoder.decode(""),StringDecoder.decode("") }
		};
		setTableData(navbar);
		super.checkAccess();      
		
		String action = request.getParameter(StringDecoder.decode(""));		
		if(action != null) {
			if(action.equals(StringDecoder.decode(""))) {
				saveSettings();
			} else if(action.equals(StringDecoder.decode(""))) {
				enableJobsAndReset();
			} else if(action.equals(StringDecoder.decode(""))) {
				disableListsAndReset();
			} else {
				showStatus();				
			}
		} else {
			showStatus();
		}
		
		return true;
	}
	
	/**
	 * Below license level 3 the request is forwarded to a separate view, and no status attributes
	 * are set.
	 */
	private void showStatus() {
		
		if( LicenseState.getInstance().getLicenseLevel() < 3) {
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		
		// Whether this setting is unset selects one of two values for a flag attribute below.
		boolean isFirstRun = ServerSettings.getInstance().isUnset("");

		request.setAttribute(StringDecoder.decode(""),RecycleBinManager.getInstance().getRetentionDays());
		request.setAttribute(StringDecoder.decode(""),RecycleBinManager.getRecycleBinDir().getAbsolutePath());
		request.setAttribute(StringDecoder.decode(""), isFirstRun ? StringDecoder.decode("") : "");
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("", StringDecoder.decode("")));
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().isUnset("") ? StringDecoder.decode("") : "");

		
		// Both lists start empty and are filled by collectSummaries as output parameters before
		// being exposed to the view.
		ArrayList<SizedItem> l1 = new ArrayList<SizedItem>();
		ArrayList<SizedItem> l2 = new ArrayList<SizedItem>();
		RecycleBinManager.getInstance().collectSummaries(l1, l2);
		request.setAttribute(StringDecoder.decode(""), l1);
		request.setAttribute(StringDecoder.decode(""), l2);
		request.setAttribute(StringDecoder.decode(""), System.getProperty("", StringDecoder.decode("")));
		
		forwardOrRedirect(StringDecoder.decode(""));
	}


	

	/**
	 * Works like disableListsAndReset, but over the folders: it marks each one active and saves
	 * the directory once.
	 */
	private void enableJobsAndReset() {
		// Activate jobs
		for( CacheFolder cf : UserDirectory.getInstance().getFolders() ) {
			cf.setActive(true);
		}
		
		UserDirectory.getInstance().save();
		
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		showStatus();

	}

}

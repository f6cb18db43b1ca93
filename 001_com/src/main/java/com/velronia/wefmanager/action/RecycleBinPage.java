/*
 * Serves the recycle bin admin page. process() dispatches on a tab parameter to save settings,
 * flag all archive folders, flag all cache items, or just show the page. Every path ends in
 * showRecycleBin, which fills request attributes from Settings and RecycleBin and forwards to the
 * view, so after a save or clear the user sees the current settings and summaries. The two clear
 * actions set a flag on each ArchiveRegistry entry and persist the registry; they do not touch the
 * recycle directory themselves.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.recyclebin.RecycleBin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class RecycleBinPage extends BasePage {
	
	/**
	 * This is the shared final step of every action. License levels below 3 are forwarded to a
	 * different view with none of the attributes below.
	 */
	private void showRecycleBin() {
		int l = LicenseState.getInstance().getLevel();
		if (l < 3) {
			forwardTo(unnamed.L.m(""));
			return;
		}
		
		// Make recycle bin settings
		boolean b = Settings.getInstance().getBoolean("recycleBinCompression");
		request.setAttribute(unnamed.L.m(""), RecycleBin.getInstance().getRetentionDays());
		request.setAttribute(unnamed.L.m(""), RecycleBin.getRecycleDirectory().getAbsolutePath());
		request.setAttribute(unnamed.L.m(""), b ? unnamed.L.m("") : "");
		request.setAttribute(unnamed.L.m(""), Settings.getInstance().getString("recycleBinMaxSize", unnamed.L.m("")));
		request.setAttribute(unnamed.L.m(""), Settings.getInstance().getBoolean("recycleBinAbortOnError") ? unnamed.L.m("") : "");
		
		// Both lists start empty and are filled in place by collectSummaries as output parameters.
		ArrayList folderList = new ArrayList<>();
		ArrayList recordList = new ArrayList<>();
		RecycleBin.getInstance().collectSummaries(folderList, recordList);
		request.setAttribute(unnamed.L.m(""), folderList);
		request.setAttribute(unnamed.L.m(""), recordList);
		// The system property summary.records.for.recycle.bin, or a fixed default, is passed to
		// the view alongside the lists.
		request.setAttribute(unnamed.L.m(""), System.getProperty("summary.records.for.recycle.bin", unnamed.L.m("")));
		
		forwardTo(unnamed.L.m(""));
	}

	private void clearRecycleBin () {
		// Every archive folder is marked selected, and the registry is saved once after the loop,
		// so one save covers them all.
		for (Iterator iter = ArchiveRegistry.getInstance().getFolders().iterator(); iter.hasNext();) {
			ArchiveFolder m = (ArchiveFolder) iter.next();
			m.setSelected(true);
		}
		ArchiveRegistry.getInstance().save();
		request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		showRecycleBin();
	}
	
	private void clearRecycleBinFolders () {
		// Same pattern as clearing the bin, but over cache items, each marked to keep.
		for (Iterator iter = ArchiveRegistry.getInstance().getItems().iterator(); iter.hasNext();) {
			CacheItem m = (CacheItem) iter.next();
			m.setKeep(true);
		}
		ArchiveRegistry.getInstance().save();
		request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		showRecycleBin();
	}

	@Override
	public boolean process() {
		setTitle(unnamed.L.m(""));
		setBreadcrumbs(new String[][] { 
			{ "Home", unnamed.L.m("") },
			{ unnamed.L.m(""), response.encodeURL(unnamed.L.m("")) },
			{ unnamed.L.m(""), unnamed.L.m("") } });

		super.process();

		// Exactly one action runs per request, chosen by comparing the tab against fixed values; a
		// missing or unknown tab just shows the page.
		String seltab = request.getParameter(unnamed.L.m(""));
		//
		// Save or add item - details area
		//
		if ( seltab != null && seltab.equals(unnamed.L.m("")) ) {
			saveRecycleBinSettings();
		} else if ( seltab != null && seltab.equals(unnamed.L.m("")) ) {
			clearRecycleBin();
		} else if ( seltab != null && seltab.equals(unnamed.L.m("")) ) {
			clearRecycleBinFolders();
		} else {
			showRecycleBin();
		}

		return true;
	}

	private void saveRecycleBinSettings() {
		//
		//	Parse parameters out
		//
		String s = null;
		// parseIntOrDefault is given 7 as its default, and a negative result is reset to 7 below;
		// for example, -3 becomes 7 along with an error message.
		int days = FileUtils2.parseIntOrDefault(request.getParameter(unnamed.L.m("")), 7);
		// The File constructor throws NullPointerException when this parameter is absent, so the
		// form must always send the folder.
		File recycleBinFolder = new File(request.getParameter(unnamed.L.m("")));
		String recycleBinCompression = request.getParameter(unnamed.L.m(""));
		boolean b1 = recycleBinCompression != null; // If it is selected or not
		String MaxSize = request.getParameter(unnamed.L.m(""));
		boolean b2 = request.getParameter(unnamed.L.m("")) != null;
		
		if(MaxSize == null) {
			MaxSize = unnamed.L.m("");
		}
		
		//
		//	Validate and save changes
		//
		if(recycleBinFolder.exists() == false) {
	        // Attempt to create folder
	        if(recycleBinFolder.mkdirs()) {
	        	// A message with the path is stored only when the folder is created here; if
	        	// mkdirs fails, s stays null.
	        	s = unnamed.L.m("") + recycleBinFolder.getAbsolutePath();
	        }
		}
		if(days < 0) {
			// A negative retention overwrites any folder message in s, since only one message is
			// shown.
			s = unnamed.L.m("");
			days = 7;
		}
		try {
			// Each value is stored with its own short: 1 for path and max size, 2 for days, and 4
			// for the two booleans.
			Settings.getInstance().putParameter("recyclingBinPath", recycleBinFolder.getAbsolutePath(), (short) 1);
			Settings.getInstance().putParameter("recycleBinCompression", b1+"", (short) 4);
			Settings.getInstance().putParameter("recycleBinRetentionDays", days+"", (short) 2);
			Settings.getInstance().putParameter("recycleBinMaxSize", MaxSize, (short) 1);
			Settings.getInstance().putParameter("recycleBinAbortOnError", b2+"", (short) 4);
		
			Settings.getInstance().saveSettings();
			
		} catch (ConfigException e) {
			// A ConfigException is only logged; the page is still shown and, when s is null, still
			// reports success.
			Logger2.log(40000, this, unnamed.L.m("") + e.getMessage());
		}	

		if ( s != null ) {
			request.setAttribute("errorMsg", s);
		} else {
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		}
		showRecycleBin();
	}
}

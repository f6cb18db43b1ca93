/*
 * Imports entries, their attachments and a page for the site path of the current request. runSync
 * loads three documents under the importer's base path, each named from the server's base URL plus
 * a suffix. It feeds them to an XmlImporter in order: entries are read and saved, then checked,
 * then changes are collected and imported, and last the page document's attachments are imported.
 * A failed check or an AppException ends the run with only a log entry, while a missing base path
 * ends it with a message.
 */
package com.velronia.sradef.export;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.errors.AppException;

import unnamed.Strings;

import java.util.ArrayList;
import java.util.List;

public class SyncServlet extends AbstractPage {


	@Override
	public boolean process() {
		String sp = SiteManager.getInstance().getSitePath(request);
		runSync(sp);
		return true;
	}

	
	/**
	 * Stops at the first entry whose primary record is null or lacks a code or a summary, logging
	 * the secondary record's summary. An empty list passes.
	 */
	private boolean validateEntries(List<ItemSlot> entries) {
	      for(int i=0; i<entries.size(); i++) {
	        if(entries.get(i).getPrimary()==null) {
	          Logger2.log(40000, this, entries.get(i).getSecondary().getSummary()+Strings.decode(""));
	          return false;
	        } else if(entries.get(i).getPrimary().getCode()==null || 
	            entries.get(i).getPrimary().getSummary()==null) {
	          Logger2.log(40000, this, Strings.decode("") + 
	              entries.get(i).getSecondary().getSummary() + Strings.decode(""));
	          return false;
	        }
	      }
	      return true;
	}
	
	
	/**
	 * Imports the entries, attachments and page into the given destination
	 * 
	 * @param destination Destination path of the imported entries 
	 */
	private void runSync(String destination) {

		XmlImporter importer;
	    String basepath;
	    // Without a base path none of the three documents can be located, so the run ends here.
	    if ((basepath = XmlImporter.getBasePath()) == null) {
	      showMessage(Strings.decode(""), Strings.decode(""));
	      return;
	    }
	    String entriesfn = ServerSettings.getInstance().getBaseUrl() + Strings.decode("");
	    try {
	      String entiriesurl = FileUtils2.load(basepath + entriesfn);
	      importer = new XmlImporter();
	      List<ItemSlot> entries = new ArrayList<ItemSlot>(10);
	      importer.readEntries(connection, destination, entiriesurl, entries);
	      // Entries are saved before they are checked, so a failed check leaves the saved entries
	      // in place.
	      importer.saveEntries(connection,entries);

	      if(validateEntries(entries)==false) {
	        Logger2.log(40000, this, 
	            Strings.decode(""));
	        return;
	      }

	      // Paste the attachments
	      String atturl = basepath + 
	        ServerSettings.getInstance().getBaseUrl() + Strings.decode("");
	      atturl = FileUtils2.load(atturl);
	      List<ImportResult> atts = new ArrayList<ImportResult>();
	      // collectChanges receives the new attachment list first, and importEntries receives that
	      // same list afterwards, together with the entries.
	      importer.collectChanges(connection, destination, atturl, atts);
	      importer.importEntries(basepath, connection, destination, entries, atts);

	      String xtpage = basepath + 
	        ServerSettings.getInstance().getBaseUrl() + Strings.decode("");
	      xtpage = FileUtils2.load(xtpage);
	      importer.importAttachments(connection, destination, xtpage);
	    }
	    catch(AppException ae) {
	      // An AppException from any step is logged and ends the run, so the closing message is
	      // shown only when every step completed.
	      Logger2.log(40000, this, Strings.decode("") 
	          + ae.getMessage());
	      return;
	    }
	    
	    showMessage(Strings.decode(""), Strings.decode(""));
	}

}

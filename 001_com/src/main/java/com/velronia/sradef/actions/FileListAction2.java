/*
 * Lists, adds and removes records linking file names to the current site path, then forwards to a
 * view with the list and several flags. execute reads a request parameter to choose the operation.
 * Saving and removing both end by calling loadFileList, so the view always gets the refreshed
 * list. All methods share the request and connection inherited from AbstractPage.
 */
package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.cache.AppConfig;
import com.velronia.sradef.util.FlashMessages;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.db.ExportRecord;
import com.velronia.sradef.records.TimestampedRecord;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import unnamed.IdentityEndecd;

public class FileListAction2 extends AbstractPage {
	/**
	 * Threshold for the setup prompt: a site listing fewer names than this gets addSetupRequest
	 * set. The value is also passed to the view.
	 */
	private static int minListSize = 3;
	
	// Go fetch the list of files associated with this site
	private void loadFileList() {
		SiteManager sm = SiteManager.getInstance();
		String site = sm.getSitePath( request ); 
		ExportRecord er = new ExportRecord(connection);
		if ( site == null ) {
			// A null site is turned into an empty string, so the isEmpty checks below cannot
			// throw.
			site = "";
		}
		
		List<String> fileNames = new ArrayList<String>();
		
		// First make sure the site has associated files
		int fileCount;
		try {
			if ( !site.isEmpty() ) {
				// Single quotes are doubled so the site value can sit inside a quoted SQL literal.
				// loadWhere returns the number of matching rows.
				fileCount = er.loadWhere( IdentityEndecd.decode("") + site.replace("'", "''") + "");
			} else {
				fileCount = er.loadAll();
			}
		} catch (SQLException e) {
			Logger2.log( 40000, this, e.getMessage(), e );
			// On a query failure the error page is shown and nothing is forwarded.
			showError();
			return;
		}
		
		// Read all the file names that are associated with this site
		if ( fileCount > 0 ) {
			// The do-while reads current() before calling next(), so it relies on the first row
			// already being selected when the count is positive.
			do {
				TimestampedRecord f = er.current();
				if ( !site.isEmpty() ) {
					if ( f.getTitle() != null ) {
						// For a specific site, titles ending in the support email address are
						// skipped; the check ignores case.
						if ( f.getTitle().toLowerCase().endsWith( AppConfig.getInstance().getSupportEmail().toLowerCase())) {
							continue;
						}
						fileNames.add( f.getTitle().toLowerCase() );
					}
				} else {
					fileNames.add( f.getTitle().toLowerCase());
				}
			} while ( er.next());
		}
		
		Collections.sort( fileNames );

		// Save the file list into the request object and forward the request
		boolean addSetupRequest = false; 
		// For example, a site with two names and minListSize 3 gets true. With no site at all it
		// is always true.
		if ( site.isEmpty() || fileNames.size() < minListSize ) {
			addSetupRequest = true;
		}
		request.setAttribute( IdentityEndecd.decode(""), fileNames );
		request.setAttribute( IdentityEndecd.decode(""), site.isEmpty() );
		request.setAttribute( IdentityEndecd.decode(""), addSetupRequest );
		request.setAttribute( IdentityEndecd.decode(""), minListSize);
		// Joins the site and the support email address into one attribute value.
		request.setAttribute( IdentityEndecd.decode(""), site + IdentityEndecd.decode("") + AppConfig.getInstance().getSupportEmail());

		if ( site == null || site.isEmpty() ) {
			request.setAttribute(IdentityEndecd.decode(""), IdentityEndecd.decode(""));
		} else {
			request.setAttribute(IdentityEndecd.decode(""), site);
		}

		forward( IdentityEndecd.decode(""));
	}
	
	// Add a new file association to the system 
	private void saveRecord() {
		SiteManager sm = SiteManager.getInstance(); 
		String site = sm.getSitePath( request );
		String fname = request.getParameter( IdentityEndecd.decode("") );
		if ( fname == null || fname.isEmpty() ) {
			loadFileList();
			return;
		}
		if ( site == null || site.isEmpty() ) {
			// When no site path is found, the site comes from a request parameter instead.
			site = request.getParameter( IdentityEndecd.decode(""));
		}
		
		// Save the entry and reload the list of files for this site
		TimestampedRecord f = new TimestampedRecord(connection);
		f.setTimestamp( new Timestamp( System.currentTimeMillis()));
		f.setTitle( fname );
		f.setText( site );
		f.insert();
		loadFileList();
	}
	
	// Delete an existing file-site relationship
	private void removeRecords() {
		TimestampedRecord r;
		SiteManager sm = SiteManager.getInstance();  
		String site = sm.getSitePath( request );
		String fname = request.getParameter(IdentityEndecd.decode(""));
		if ( fname == null || fname.isEmpty() ) {
			loadFileList();
			return;
		}
		
		try {
			// Without a site, delete every record matching the file name
			if ( site == null || site.isEmpty() ) {
				ExportRecord er = new ExportRecord(connection);
				// With no site, every record whose match value equals the file name is deleted,
				// across all sites.
				int count = er.loadWhere(IdentityEndecd.decode("") + fname.replace("'", "''") + "");
				if ( count > 0 ) {
					do {
						TimestampedRecord rec = er.current();
						rec.delete();
					} while ( er.next());
				}
			} else {
				r = new TimestampedRecord(connection); 
				// With a site, a record is deleted only when existsBy reports a match for this
				// site and name.
				if ( r.existsBy(site, fname)) {
					r.delete();
				}
			}
		} catch (SQLException e) {
			// Errors are logged only. Unlike loadFileList, the list is still reloaded afterwards.
			Logger2.log( 40000, this, e.getMessage(), e );
		}
		loadFileList();
	}

	@Override
	public boolean execute() {
		String function = request.getParameter(IdentityEndecd.decode(""));
		
		// The flash message is set before dispatch, so every branch carries it.
		FlashMessages.setFlashMessage(request, IdentityEndecd.decode(""));
		
		if ( function == null || function.isEmpty() ) {
			loadFileList();
		} else if ( function.equals(IdentityEndecd.decode(""))) {
			saveRecord();
		} else if ( function.equals(IdentityEndecd.decode(""))) {
			removeRecords();
		} else {
			// An unrecognised function forwards with a message rather than rendering the list.
			forwardWithMessage( IdentityEndecd.decode(""), 
					IdentityEndecd.decode(""));
		}
		
		return true;
	}
}

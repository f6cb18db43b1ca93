/*
 * Manages registration records tied to the current site path. process reads an action parameter
 * and sends it to listing, saving, editing, forwarding or deleting. Changes to an existing record
 * load it by numeric key and act only when its title matches the site path from SiteManager. A
 * non-numeric key shows an error page, and a SQLException is logged before the generic error page.
 * Save and delete end by showing the list again.
 */
package com.velronia.sradef.actions;

import com.velronia.mail.attach.MimeParser;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.RegistrationRecord;
import com.velronia.sradef.db.RecordList;
import com.velronia.sradef.model.ServerSettings;

import java.sql.SQLException;

public class UserAccountAction extends AbstractPage {

	private void save() {

		String uid = request.getParameter( "uid" );
		String label = request.getParameter( "" );
		boolean optionSet = request.getParameter( unnamed.L.m("") ) != null;
		String key = request.getParameter( unnamed.L.m("") );
		// flag starts at 2, and a present option parameter also sets bit 4, so the stored count is
		// either 2 or 6; loadForEdit reads bit 4 back.
		int flag = 2;

		if ( optionSet ) {
			flag |= 4;
		}

		// We may show more than one error message, so, putting them all into a single string buffer. 
		StringBuffer sb = new StringBuffer();

		// Every validation message is appended to sb, so one submission can report several
		// problems at once.
		if ( uid == null || uid.trim().length() == 0 ) {
			sb.append( unnamed.L.m("") );
		} 
		
		if ( uid != null && !MimeParser.isValid(uid)){
			sb.append( unnamed.L.m("") );
		}

		if ( label == null || label.trim().length() == 0 ) {
			sb.append( unnamed.L.m("") );
		}

		// Any message sends the user back to the form with the submitted values, and nothing is
		// saved.
		if ( sb.length() > 0 ) {
			request.setAttribute( unnamed.L.m(""), sb );
			returnToForm();
			return;
		}

		RegistrationRecord rec = new RegistrationRecord( connection );
		
		String user =  SiteManager.getInstance().getSitePath(request);

		// A non-empty key updates the matching record; otherwise a new record is inserted with the
		// current time.
		if ( key != null && key.trim().length() != 0 ) {
			// Updating a key 
			try {
				if ( rec.loadById( Integer.valueOf( key ) ) ) {
					// The title is compared with the site path ignoring case; on a mismatch the
					// record is left unchanged and the list is still shown.
					if ( rec.getTitle().equalsIgnoreCase(user) ){
						rec.setCount( flag  );
						rec.setCode( uid );
						rec.setNote( label );
						rec.update();
				} else {
					// Somebody is trying to spoof things - not changing anything 
			}}
		} catch ( NumberFormatException nfe ) {
			showError( unnamed.L.m(""), unnamed.L.m("") );
			return;
		} catch ( SQLException sqle ) {
			Logger2.log( 40000, this, sqle.getMessage(), sqle );
			showError();
			return;
		}

	} else {
		// Adding a new entry 
		rec.setCount( flag );
		rec.setCreatedAt( new java.sql.Timestamp( System.currentTimeMillis() ) );
		rec.setCode( uid );
		rec.setNote( label );
		// A blank site path is stored as a null title, which loadForEdit accepts for any user.
		rec.setTitle( user.trim().length() == 0 ? null : user );
		rec.insert();
	}

	showList(); 
}

private void showList() {
	String user =  SiteManager.getInstance().getSitePath(request);
	RecordList prof = new RecordList( connection );

	try {
		// The site path is passed through TemplateRenderer.filterUrl before it is used as the load
		// condition. A SQLException is only logged, so the list is still forwarded.
		prof.loadWhere( TemplateRenderer.filterUrl( user ) ); 
	} catch ( SQLException sqle ) {
		Logger2.log( 40000, this, sqle.getMessage(), sqle );
	}
	request.setAttribute( unnamed.L.m(""), prof );
	forward( unnamed.L.m("") );
}

private void forwardWithParams() {
	String key = request.getParameter( unnamed.L.m("") );
	// url is the base URL with a fixed part and the raw key parameter appended; raw is the base
	// URL with a fixed suffix.
	String url = ServerSettings.getInstance().getBaseUrl() +	 unnamed.L.m("") + key;
	String raw =  ServerSettings.getInstance().getBaseUrl() + unnamed.L.m("");

	forwardWithValues( unnamed.L.m(""), url, raw );
}

private void returnToForm() {
	// The parameters are copied into attributes so the form can show again what was submitted.
	copyParamsToAttributes( request, response );
	forward( unnamed.L.m("") );
}

private void loadForEdit() {
	String key = request.getParameter( unnamed.L.m("") );
	RegistrationRecord rec = new RegistrationRecord( connection );
	
	String user =  SiteManager.getInstance().getSitePath(request);

	try {
		if ( rec.loadById( Integer.valueOf(key) ) ) {

			// Editing allows a null title or an exact, case-sensitive match with the site path;
			// any other title shows an error and logs the user and key.
			if ( rec.getTitle() == null || rec.getTitle().equals(user) ) {
				int flag = rec.getCount();
				request.setAttribute( "uid", rec.getCode() );
				request.setAttribute( "", rec.getNote() );
				// Bit 4 of the stored count decides whether the option attribute gets a set value
				// or an empty string.
				request.setAttribute( unnamed.L.m(""), (flag & 4)>0 ? unnamed.L.m("") : "" );
				request.setAttribute( unnamed.L.m(""), key );
				forward( unnamed.L.m("") );
				return;
			} else {
				showError(unnamed.L.m(""), unnamed.L.m(""));
				Logger2.log( 40000, this, unnamed.L.m("") + user + unnamed.L.m("") + key );
				return;
	}}
	} catch ( NumberFormatException nfe ) {
		showError( unnamed.L.m(""), unnamed.L.m("") );
		return;
	} catch ( SQLException sqle ) {
		Logger2.log( 40000, this, sqle.getMessage(), sqle );
		showError();
		return;
	}
}

private void removeEntry() {
	String key = request.getParameter( unnamed.L.m("") );
	
	String user =  SiteManager.getInstance().getSitePath(request);
	
	try {
		RegistrationRecord rec = new RegistrationRecord( connection );

		if ( rec.loadById( Integer.valueOf(key) ) ) {
			// A missing record or a title that differs from the site path, ignoring case, deletes
			// nothing.
			if ( rec.getTitle().equalsIgnoreCase(user) ){
				rec.delete();
			} else {
				// Spoof attempt. Not deleting 
			}
		}
	} catch ( NumberFormatException nfe ) {
		showError( unnamed.L.m(""), unnamed.L.m("") );
		return;
	} catch ( SQLException sqle ) {
		Logger2.log( 40000, this, sqle.getMessage(), sqle );
		showError();
		return;
	}

	showList();
}

@Override
public boolean process() {
	String action = request.getParameter( unnamed.L.m("") );

	// A blank action lists the records. The first test needs an exact match, while the rest check
	// only the suffix, so the first suffix that matches wins. An action that matches none of them
	// does nothing.
	if ( action == null || action.trim().length() == 0 ) {
		showList();
	} else if ( action.equals( unnamed.L.m("") ) ) {
		save();
	} else if ( action.endsWith( unnamed.L.m("") ) ) {
		returnToForm();
	} else if ( action.endsWith( unnamed.L.m("") ) ) {
		loadForEdit();
	} else if ( action.endsWith( unnamed.L.m("") ) ) {
		forwardWithParams();
	} else if ( action.endsWith( unnamed.L.m("") ) ) {
		removeEntry();
	}

	return false;
}

}

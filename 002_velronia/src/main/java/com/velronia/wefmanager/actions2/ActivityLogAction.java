/*
 * Serves a search page over stored path entries: execute picks a branch from an action parameter,
 * either just showing the form, running loadLogs and then the form, or running showEntry for one
 * result. loadLogs builds a SQL statement piece by piece from the optional path, date and user
 * filters, adding one bind value per filter in the same order, and turns each returned row into a
 * resolved StoragePath. The result list is kept in the session, and showEntry later picks an entry
 * from it by index, so a search must run before an entry can be shown.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.FileUtils2;
import com.velronia.db.command.SelectQuery;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.db.KeyCounter;
import com.velronia.wefmanager.listing.ScanReportItem;
import com.velronia.wefmanager.model.CompositeKey;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.model.StoragePath;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

public class ActivityLogAction extends DbAction{
	
	private static final String PARAM_PATH 	= "";

	/**
	 * Runs the activity log query for the submitted filter and keeps the matching entries in the session
	 * @param dbconn
	 * @throws SQLException
	 */
	private void loadLogs( Connection dbconn) throws SQLException {
		String logPath = request.getParameter( PARAM_PATH );
		String userid = request.getParameter( "uid" );
		String startString = request.getParameter( StringDecoder.decode("") );
		String endString = request.getParameter( StringDecoder.decode("") );
		
		// A blank or unparseable value gives 0, which the steps below treat as a bound that was
		// not given.
		long start = FileUtils2.parseTimestamp(startString, 0L);
		long end = FileUtils2.parseTimestamp(endString, 0L);
		if ( start > 0 ) {
			if ( end == 0 ) {
				// when only stating date is given, end date defaults to today
				end = System.currentTimeMillis();
			}
		}
		
		// Keeps start no later than end, e.g. start 2000 and end 1000 become 1000 and 2000; when
		// only an end is given start stays 0, so no swap happens and the date filter below is
		// skipped.
		if ( start > end ) {
			long swap = start;
			start = end;
			end = swap;
		}

		// Bind values are added in the same order as their SQL fragments are appended, which the
		// prepared statement needs to match each placeholder to its value.
		List params = new ArrayList();
		StringBuffer sb = new StringBuffer( 246 );
		
		sb.append( StringDecoder.decode("")).append("\r\n");
		sb.append( StringDecoder.decode("")).append("\r\n");
		sb.append( StringDecoder.decode("") );
		
		if ( logPath != null && logPath.trim().length() > 0 ) {
			params.add( toSqlPattern(logPath) );
			sb.append( StringDecoder.decode("")).append("\r\n");
		}
				
		if ( start > 0 ) {
			// Both bounds are bound for this single fragment, so the date filter always has a
			// start and an end.
			params.add( new Timestamp( start )  ); sb.append( StringDecoder.decode("")).append("\r\n");
			params.add( new Timestamp( end )  );
		}
		
		if ( userid != null && !userid.equals("") ) {
			params.add( userid );
			sb.append( StringDecoder.decode("")).append("\r\n");
		}
		sb.append( StringDecoder.decode("")).append("\r\n");

		// When this property comparison holds, rows whose third column starts with a fixed prefix
		// are dropped from the results.
		boolean m = System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode(""));
		
		SelectQuery sq = new SelectQuery(dbconn);
		sq.executePrepared( sb.toString(), params);
		List results = new ArrayList();
		List row;
		while( ((row = sq.nextRow())) != null ) {
			if ( m ){
				if ( row.get(2) != null && ((String) row.get(2)).startsWith( StringDecoder.decode("")) ) {
					continue;
				}
			}
			// Columns 0 to 4 fill the entry, and the two numeric columns fall back to 0 when they
			// cannot be parsed.
			StoragePath fp = new StoragePath();
			fp.profileName = (String) row.get(0);
			fp.rawPath = (String) row.get(1);
			fp.subPath = (String) row.get(2);
			fp.pathMode = FileUtils2.parseInt( (String) row.get(3), 0);
			fp.lengthLimit = FileUtils2.parseInt( (String) row.get(4), 0);
			
			fp.resolve();
			
			results.add( fp );
			
		}
		
		// List positions here are the ids showEntry later looks up, so the order must not change
		// between the two requests.
		request.getSession().setAttribute( "", results );
		
	}
	/**
	 * Converts into a SQL pattern
	 * @param p user specified pattern
	 * @return SQL pattern
	 */
	protected String toSqlPattern(String p) {
		
		// Lowercases the input and turns each '*' into the SQL wildcard '%', e.g. "Logs*" gives
		// "logs%".
		if ( p.indexOf('*') == -1 ) {
			return p.toLowerCase();
		}
		
		String theNew = p.replace('*', '%').toLowerCase();
		return theNew;
	}

	@Override
	protected boolean execute(Connection dbconn) throws SQLException {
		
		// A missing action shows the empty form, and an unknown one forwards nowhere but still
		// returns true.
		String action = request.getParameter( StringDecoder.decode(""));
		if ( action == null ) {
			
			prepareForm();
			
		} else if ( action.equals( StringDecoder.decode("") ) ) {
			
			// A failed search logs the message, shows the error page and skips the form.
			try {
				loadLogs( dbconn );
			} catch (SQLException e) {
				Logger2.log(40000, this,  StringDecoder.decode("") + e.getMessage());
				forwardToErrorPage();
				return true;
			}
			
			prepareForm();
			
		} else if ( action.equals(  StringDecoder.decode("") ) ) {
			
			showEntry( dbconn );
			
		}
		
		return true;
	}
	
	
	
	/**
	 * Fills the search form with the folder list and the default date range
	 */
	private void prepareForm(){
		
		// check license
		if ( LicenseState.getInstance().getLicenseLevel() < 3 ){
			// Installations below license level 3 are sent to another page before any folder data
			// is loaded.
			forwardOrRedirect(  StringDecoder.decode(""));
			return;
		}
		
		List userIds = UserDirectory.getInstance().getFolders();
		List values = new ArrayList();
		
		for ( Iterator i = userIds.iterator(); i.hasNext(); ){
			CacheFolder u = (CacheFolder) i.next();
			CompositeKey k = new CompositeKey();
			k.primaryKey = u.getAlias();
			k.secondaryKey = u.getName();
			values.add( k );
		}
		
		// Sorting uses CompositeKey's own ordering, so the folder choices appear in that order on
		// the form.
		Collections.sort( values );
		
		// The default range spans from 180 days ago to tomorrow; the long literals keep 180 days
		// in milliseconds (15,552,000,000) from overflowing int.
		request.setAttribute( StringDecoder.decode(""), FileUtils2.formatDate( System.currentTimeMillis() + (24L * 60L * 60L * 1000L),  false ) );
		request.setAttribute( StringDecoder.decode(""), FileUtils2.formatDate( System.currentTimeMillis() - (180L * 24L * 60L * 60L * 1000L),  false ));
		request.setAttribute( StringDecoder.decode(""), values);
		
		forwardOrRedirect(  StringDecoder.decode(""));
	}
	private void showEntry(Connection dbconn){
		List values = (List)
			request.getSession().getAttribute("");
		
		// No stored search, for example before any search in this session, falls back to the form.
		if ( values == null) {
			prepareForm();
			return;
		}
		
		int id = Integer.parseInt( request.getParameter( "") );
		
		// Ids outside the list are logged together with the list size and answered with the form.
		if ( id < 0 || id >= values.size() ) {
			Logger2.log(40000, this,  StringDecoder.decode("") + id + StringDecoder.decode("") + values.size());
			prepareForm();
			return;
		}
		
		StoragePath fp = (StoragePath) values.get(id);
		try {
			
			KeyCounter d = new KeyCounter(dbconn);		
			// countByKey returns how many records match, and the loop reads current() before
			// moving with next() for each one.
			int count = d.countByKey( fp.pathMode, fp.subPath, fp.rawPath); 
			List list = new ArrayList();
			
			for ( int i = 0; i < count; i++ ) {
				var r = d.current();
				ScanReportItem a = new ScanReportItem( r );
				list.add( a );
				d.next();
			}
			request.setAttribute( StringDecoder.decode(""), list);
			request.setAttribute( StringDecoder.decode(""), fp );
			this.forwardOrRedirect( StringDecoder.decode(""));
			
		} catch (SQLException e) {
			Logger2.log(40000, this,  StringDecoder.decode("") + e.getMessage());
			forwardToErrorPage();
			return;
		}
	}
}

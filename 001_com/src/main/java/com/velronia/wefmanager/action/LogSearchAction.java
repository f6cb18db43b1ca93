/*
 * Runs a log search page over the pooled connection that DbAction supplies. handleConnection
 * dispatches on an action parameter: no action loads the search form, one action runs searchLogs
 * and then reloads the form, and another runs showLocation. searchLogs builds a prepared query
 * from optional text, date-range and event-id filters, and stores the resulting ShareLocation list
 * in the session. showLocation takes an index into that session list and counts the matching
 * records with KeyCounter. Because that list is shared through the session, a search must run
 * first; without one, showLocation falls back to the form.
 */
package com.velronia.wefmanager.action;

import com.velronia.util.FileUtils2;
import com.velronia.db.SelectQuery;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.db.KeyCounter;
import com.velronia.wefmanager.listing.LabeledValue;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.listing.ScanReportItem;
import com.velronia.wefmanager.listing.ShareLocation;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogSearchAction extends DbAction {
	/**
	 * Used as the session key for the location list shared by searchLogs and showLocation, and as
	 * the name of two request parameters.
	 */
	private final static String EMPTY = "";
	
	/**
	 * Displays events for a specific location.
	 * @param c the database connection
	 */
	private void showLocation (Connection c) {
		String inx;
		StringBuilder sb;
		List<ShareLocation> locations;
		int recordCount;
		int inxId;
		KeyCounter kc;
		
		// A null list means no search has stored results in this session, so the form is shown
		// instead.
		locations = (List<ShareLocation>) request.getSession().getAttribute(EMPTY);
		if (locations == null) {
			loadArchives();
			return;
		}
		
		inx = request.getParameter(EMPTY);
		inxId = Integer.parseInt(inx);
		// The index must lie in [0, size); with 3 locations, an index of 3 is logged together with
		// the size and the form is reloaded.
		if (inxId < 0 || inxId >= locations.size()) {
			Logger2.error(40000, this, unnamed.L.m("") + inxId + unnamed.L.m("") + locations.size());
			loadArchives();
			return;
		}
		
		ShareLocation location = locations.get(inxId);
		
		try {
			kc = new KeyCounter(c);
			List<ScanReportItem> events = new ArrayList<ScanReportItem>();
			// The loop wraps the current row in a ScanReportItem before calling next, taking
			// exactly recordCount rows.
			recordCount = kc.countByKey(location.sortOrder, location.subPath, location.fullPath);
			for (int i=0; i < recordCount; i++) {
				ScanReportItem item = new ScanReportItem(kc.current());
				events.add(item);
				kc.next();
			}
			request.setAttribute(unnamed.L.m(""), events);
			request.setAttribute(unnamed.L.m(""), location);
			forward(unnamed.L.m(""));
		} catch (SQLException e) {
			sb = new StringBuilder();
			sb.append(unnamed.L.m("")).append(e.getMessage());
			Logger2.error(40000, this, sb.toString());
			showError();
		}

	}
	
	private void loadArchives () {
		// Levels below 3 get a different view and no archive data.
		if (LicenseState.getInstance().getLevel() < 3) {
			forward(unnamed.L.m(""));
			return;		
		}
		
		List<ArchiveFolder> rawArchiveFolders = ArchiveRegistry.getInstance().getFolders();
		ArrayList<LabeledValue> archiveFolders = new ArrayList<LabeledValue>();
		for (ArchiveFolder folder : rawArchiveFolders) {
			LabeledValue lv =  new LabeledValue();
			lv.label = folder.getNotes();
			lv.value = folder.getName();
			archiveFolders.add(lv);
		}
		// Collections.sort needs LabeledValue to be Comparable; the folders are ordered by that
		// natural order.
		Collections.sort(archiveFolders);
		
		// One day is 1000*60*60*24 = 86,400,000 ms, which still fits in an int, so tomorrow's date
		// is the default end.
		request.setAttribute(unnamed.L.m(""), FileUtils2.formatDate(System.currentTimeMillis() +  1000*60*60*24, false) /*Tomorrow*/);
		// The long literals matter: 1000*60*60*24*180 = 15,552,000,000 would overflow an int; this
		// gives a default start 180 days back.
		request.setAttribute(unnamed.L.m(""), FileUtils2.formatDate(System.currentTimeMillis() -1000l*60*60*24*180l, false)/*6 months prior*/);
		request.setAttribute(unnamed.L.m(""), archiveFolders);
		forward(unnamed.L.m(""));		
	}
	
	private void searchLogs (Connection c) throws SQLException {
		String sText;
		String sEventId;
		String sFromDate;
		String sToDate;
		long nFromDate;
		long nToDate;
		List<Object> parameters = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer(246);
		SelectQuery q;
		List<?> list;
		List<ShareLocation> locations;
		ShareLocation location;
		boolean skipSystem; 
		
		// When true, rows whose third column starts with a given prefix are dropped from the
		// results.
		skipSystem = System.getProperty("", unnamed.L.m("")).equals(unnamed.L.m(""));
		
		
		sText = request.getParameter(EMPTY);
		sEventId = request.getParameter("uid");
		
		sFromDate = request.getParameter(unnamed.L.m(""));
		sToDate = request.getParameter(unnamed.L.m(""));
		/*
		 * Convert dates to millis
		 */ 
		nFromDate = FileUtils2.parseTime(sFromDate);
		// A result of 0 is treated as no date given.
		nToDate = FileUtils2.parseTime(sToDate);
		
		
		// A start date with no end date searches up to the current time.
		if (nFromDate > 0 && nToDate == 0) {
			nToDate = System.currentTimeMillis();
		}
		
		// Reversed dates are swapped, so from 200 and to 100 become 100..200; the range is then
		// always ascending.
		if (nFromDate > nToDate) {
			long temp;
			temp = nFromDate;
			nFromDate = nToDate;
			nToDate = temp;
		}
		
		sb.append(unnamed.L.m("")).append("\r\n");
		sb.append(unnamed.L.m("")).append("\r\n");
		sb.append(unnamed.L.m(""));
		
		// Each filter appends its clause and its values in the same order, so the parameter list
		// lines up with the placeholders; the date filter adds two values.
		if (sText != null && sText.trim().length() > 0) {
			// The text is lowercased and '*' becomes '%' before binding.
			parameters.add(toSqlPattern(sText));
			sb.append(unnamed.L.m("")).append("\r\n");
		}
		
		if (nFromDate > 0) {
			parameters.add(new Timestamp(nFromDate));
			parameters.add(new Timestamp(nToDate));
			sb.append(unnamed.L.m("")).append("\r\n");
		}
		
		// The event id is taken from the "uid" parameter and bound as a string.
		if (sEventId != null && !sEventId.equals("")) {
			parameters.add(sEventId);
			sb.append(unnamed.L.m("")).append("\r\n");
		}
		
		
		sb.append(unnamed.L.m("")).append("\r\n");
		
		q = new SelectQuery(c);
		
		q.executePrepared(sb.toString(), parameters);
		locations = new ArrayList<ShareLocation>();
		// Columns 0 to 4 hold share name, full path, sub path, sort order and priority; the last
		// two are parsed with 0 as the default.
		while ( (list = q.nextRow()) != null) {
			if (skipSystem && list.get(2) != null && ((String) list.get(2)).startsWith(unnamed.L.m(""))) {
				continue;
			}
			
			
			location = new ShareLocation();
			location.shareName = ((String) list.get(0));
			location.fullPath = ((String) list.get(1));
			location.subPath = ((String) list.get(2));
			location.sortOrder = FileUtils2.parseIntOrDefault((String) list.get(3), 0);
			location.priority = FileUtils2.parseIntOrDefault( (String)  list.get(4), 0);
			location.resolveRoot();
			locations.add(location);
		}
		
		// This replaces any earlier result, and showLocation indexes into this order.
		request.getSession().setAttribute(EMPTY, locations);
	}
	 
	@Override
	protected boolean handleConnection(Connection c) throws SQLException {
		String action;
		StringBuilder sb;
		
		// An action that matches neither branch does nothing, and true is still returned.
		action = request.getParameter(unnamed.L.m(""));
		
		if (action == null) {
			loadArchives();
		} else if (action.equals(unnamed.L.m(""))) {
			try {
				searchLogs(c); // Search for the specified word
			} catch (SQLException e) {
				sb = new StringBuilder();
				sb.append(unnamed.L.m("")).append(e.getMessage());
				Logger2.error(40000, this, sb.toString());
				showError();
				return true;
			}
			loadArchives(); // Reload page
		} else if (action.equals(unnamed.L.m(""))) {
			showLocation(c);
		}
		return true;	
	}
	
	/**
	 * Converts a string into a lowercase SQL pattern, abc*d = abc%d
	 * @param t String to convert
	 * @return String converted into a SQL acceptable pattern
	 */
	protected String toSqlPattern (String t) {
		// Example: "Err*Disk" becomes "err%disk"; text without '*' is only lowercased.
		if (t.indexOf('*') == -1) {			
			return t.toLowerCase();
		} else {
			return t.replace('*', '%').toLowerCase();
		}
	}
}

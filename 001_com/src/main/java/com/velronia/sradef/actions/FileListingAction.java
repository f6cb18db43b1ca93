/*
 * Lists the known files for the current site path from two sources: database records, filtered by
 * that path when the API setting is on, and items collected from the provider registry. service
 * either writes a text listing built by buildFileListing straight to the response when a request
 * parameter matches a command, or stores the query result and the registry items as request
 * attributes and forwards to a view. Both paths rely on the connection and request inherited from
 * AbstractPage.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.db.ColumnListQuery;
import com.velronia.sradef.db.TableRecord;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.cache.ProviderRegistry;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.support.ServiceRecord;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/** 
	Lists the files that are known to us.
*/
public class FileListingAction extends AbstractPage {

	/**
	 * Builds the listing from database rows first, then registry items; each link is the server
	 * URL prefix joined to the item's URL or name. Any Throwable is logged and the partial buffer
	 * is still closed and returned, so callers always get text back.
	 */
	private String buildFileListing(String tableName){
		StringBuffer buffer = new StringBuffer();
		buffer.append("");
		buffer.append(StringDecoder.m(""));

		String linkPrefix = getServerUrl(); 
		try {
			ColumnListQuery query = new ColumnListQuery(connection);
			if (ServerSettings.getInstance().getApiEnabled() == true){
				if (tableName != null && tableName.length() != 0){
					query.select(StringDecoder.m("") + tableName + "");
				}else{
					query.select(StringDecoder.m(""));
				}
			}else{
				query.selectAll();
			}
			
			// The row count is checked first because the do-while reads the current record before
			// calling moveNext, which would fail on an empty result.
			if (query.getRowCount() > 0){
				do {
					TrackedRecord record = query.current();
					
					// A record with a null region is kept; only a non-null region with the prefix
					// is skipped.
					if (record.getRegion() != null && record.getRegion().startsWith(StringDecoder.m(""))){
						// Skip records whose reference starts with the excluded prefix
						continue;
					}
					// Collect the information for the link to the file
					buffer.append(StringDecoder.m(""));
					buffer.append(StringDecoder.m("")).append(linkPrefix + record.getUrl()).append(StringDecoder.m(""));
					buffer.append(StringDecoder.m("")).append(FileUtils2.formatDate(record.getUpdatedAt().getTime(), false)).append(StringDecoder.m(""));
					buffer.append(StringDecoder.m(""));
					buffer.append(StringDecoder.m(""));
				} while (query.moveNext());
			}
			
			// Registry items are appended even when the database returned no rows.
			List<ServiceRecord> externalFiles = ProviderRegistry.getInstance().collectItems(request, tableName);
			for (Iterator<ServiceRecord> iter = externalFiles.iterator(); iter.hasNext();){
				ServiceRecord dpi = (ServiceRecord)iter.next();
				buffer.append(StringDecoder.m(""));
				buffer.append(StringDecoder.m("")).append(linkPrefix + dpi.getName2()).append(StringDecoder.m(""));
				buffer.append(StringDecoder.m("")).append(FileUtils2.formatDate(dpi.getTimestamp(), false)).append(StringDecoder.m(""));
				buffer.append(StringDecoder.m(""));
				buffer.append(StringDecoder.m(""));
			}
		}catch (Throwable t){
			Logger2.log (40000, this, StringDecoder.m("") 
					+ t.getClass().getName() + StringDecoder.m("") + t.getMessage());
		}
		buffer.append(StringDecoder.m(""));
		return buffer.toString();
	}

	@Override
	public boolean service() {
		String tableName = SiteManager.getInstance().getSitePath(request); 
		
		String cmd = request.getParameter(StringDecoder.m(""));
		if (cmd != null && cmd.equalsIgnoreCase(StringDecoder.m(""))){
			String pageOutput = buildFileListing(tableName);
			write(pageOutput);
			return true;
		}
	
		// On a query failure the error page is shown and true is returned without forwarding to
		// the view.
		TableRecord dir = new TableRecord(connection);
		try {
			if (ServerSettings.getInstance().getApiEnabled() == true){
				if (tableName != null && tableName.length() != 0){
					dir.query(StringDecoder.m("") + tableName + StringDecoder.m(""));
				}else{
					dir.query(StringDecoder.m(""));
				}
			}else{
				dir.query(StringDecoder.m(""));
			}
		} catch (SQLException e) {
			Logger2.logException (40000, this, e.getMessage(), e);
			showError();
			return true;
		}
		
		// Registry items are only collected once the database query has succeeded.
		List<ServiceRecord> externalFiles = ProviderRegistry.getInstance().collectItems(request, tableName);
		request.setAttribute(StringDecoder.m(""), dir);
		request.setAttribute(StringDecoder.m(""), externalFiles);
		forward(StringDecoder.m(""));
		return true;
	}
}

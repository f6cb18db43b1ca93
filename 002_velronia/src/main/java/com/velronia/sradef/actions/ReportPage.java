/*
 * Renders a listing in one of two ways: as a text report built here, or as entity records and
 * provider items handed to a view. checkAccess reads the site alias and a format parameter. A
 * matching format sends buildReport's output. Otherwise it loads EntityRecord rows and provider
 * items into request attributes and forwards. In secure mode both paths narrow their query by the
 * site alias when one is set.
 */
package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.contract.ListItem;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.records.EntityRecord;
import com.velronia.sradef.records.StringListQuery;
import com.velronia.sradef.util.ProviderRegistry;
import com.velronia.sradef.util.SiteManager;
import com.velronia.util.FileUtils2;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class ReportPage extends BaseHandler {


	@SuppressWarnings("nls")
	private String buildReport(String siteAlias) {
		StringBuffer xml = new StringBuffer();
		
		xml.append("");
		xml.append(unnamed.A.j(""));
		
		final String ctxt = getClientAddress();

		try {
			StringListQuery q = new StringListQuery(connection);
			if (ServerConfig.getInstance().isSecureMode()) {
				if (siteAlias != null && siteAlias.length() != 0){
					q.execute(unnamed.A.j("") + siteAlias + "");
				} else {
					q.execute(unnamed.A.j(""));
				}
			} else {
				q.executeAll();
			}
			if (q.getCount() > 0) {
				Account account;
				// The do-while reads the current row before calling next, so the first row is used
				// without advancing, and the count check keeps it off an empty result.
				do {
					account = q.getCurrent();
					// A null region is kept; only non-null regions starting with the prefix are
					// dropped.
					if (account.getRegion() != null && account.getRegion().startsWith(unnamed.A.j(""))) {
						// entries whose owner has this prefix are left out
					} else {
						
						xml.append(unnamed.A.j(""));
						xml.append(unnamed.A.j("")).append(ctxt + account.getIdentifier()).append(unnamed.A.j(""));
						
						xml.append(unnamed.A.j("")).append(FileUtils2.formatDate(account.getUpdatedAt().getTime(), false)).append(unnamed.A.j(""));
						
						xml.append(unnamed.A.j(""));
						xml.append(unnamed.A.j(""));
					}
				} while (q.next());
			}
			
			List<ListItem> items = ProviderRegistry.getInstance().collectItems(request, siteAlias);
			Iterator<ListItem> it = items.iterator();
			while (it.hasNext()) {
				ListItem item = it.next();
				xml.append(unnamed.A.j(""));
				xml.append(unnamed.A.j("")).append(ctxt + item.getLabel()).append(unnamed.A.j(""));
				xml.append(unnamed.A.j("")).append(FileUtils2.formatDate(item.getTimestamp(), false)).append(unnamed.A.j(""));
				xml.append(unnamed.A.j(""));
				xml.append(unnamed.A.j(""));
				
			}
		} catch (Throwable ggg) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ggg.getClass().getName() + unnamed.A.j("") + ggg.getMessage());
		}
		
		xml.append(unnamed.A.j(""));
		return xml.toString();
	}
	
	@SuppressWarnings({ "boxing", "nls" })
	@Override
	public boolean checkAccess() {
		
		// Determine the site alias
		String siteAlias = SiteManager.getInstance().getSiteAlias(request);

		String format = request.getParameter(unnamed.A.j(""));
		// The format match ignores case, and this path returns before any EntityRecord is loaded.
		if (format != null && format.equalsIgnoreCase(unnamed.A.j(""))) {
			forwardTo(buildReport(siteAlias));
			return true;
		}

		// Load the entity records
		EntityRecord er = new EntityRecord(connection);
		try {
			if (ServerConfig.getInstance().isSecureMode()) {
				if (siteAlias != null && siteAlias.length() != 0){
					String whereClause = unnamed.A.j("") + siteAlias + unnamed.A.j("");
					er.execute(whereClause);
				} else {
					er.execute(unnamed.A.j(""));
				}
			} else {
				er.execute(unnamed.A.j(""));
			}
		} catch (SQLException ggg) { 
			PerfLog.logAt(40000, this, ggg.getMessage(), ggg);
			forwardToErrorPage();
			return true;
		}
		
		List<ListItem> items = ProviderRegistry.getInstance().collectItems(request, siteAlias);
		
		request.setAttribute(unnamed.A.j(""), er);
		request.setAttribute(unnamed.A.j(""), items);

			forwardOrRedirect(unnamed.A.j(""));
		
		return true;
	}
	
}

/*
 * Serves a listing page for one record, named by id or by a text key, with paging from an offset.
 * checkAccess reads both parameters, giving the offset a decoded default, and loadPage parses the
 * offset, requires the id and resolves the site alias only in secure mode. The record is found by
 * numeric id through SqlRecord2, or by the raw key through TemplateRenderer.loadRecord.
 * fillListPage then builds the list entries and rendered option data into request attributes and
 * forwards.
 */
package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.records.SqlRecord2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import com.velronia.sradef.auth.BaseHandler;
import unnamed.StringDecoder;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <p>Process requests for Listing Pages.</p>
 */
public class ListPageHandler extends BaseHandler {

	/**
	 * When a non-empty id resolved to no record, this forwards an empty list and an empty string
	 * without calling the renderer. A null record with a null or empty id still goes through
	 * buildOptionEntries, and a false return from it sends the request to the error page.
	 */
	private void fillListPage(SqlRecord2 rec, final int offset, final String siteID, final String id) {
		final ArrayList list = new ArrayList(100);

		if (rec == null && id != null && id.length() > 0) {
			request.setAttribute(StringDecoder.decode(""), list);
			request.setAttribute(StringDecoder.decode(""), "");
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}

		final TemplateRenderer tr = new TemplateRenderer();
		final boolean retVal = tr.buildOptionEntries(connection, list, rec, offset, siteID, id);
		if (!retVal) {
			forwardToErrorPage();
		} else {
			if (rec == null) {
				// With no record the size attribute is an empty string instead of the record size.
				request.setAttribute(StringDecoder.decode(""), "");
			} else {
				request.setAttribute(StringDecoder.decode(""), rec.getSize());
			}
			request.setAttribute(StringDecoder.decode(""), list);
			final String data = tr.renderOptionList(connection, rec, id, siteID);
			request.setAttribute(StringDecoder.decode(""), data);
			forwardOrRedirect(StringDecoder.decode(""));
		}
	}

	private void loadPage(final String id, final String offsetStr) {
		SqlRecord2 rec = null;

		int offset;
		try {
			offset = Integer.parseInt(offsetStr);
		} catch (NumberFormatException e) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		// The offset is parsed before the id is checked, so a request with both problems reports
		// the offset message.
		if (id == null) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		String alias = null;
		// Outside secure mode the alias stays null; in secure mode an empty alias is also turned
		// into null so both cases reach the renderer the same way.
		if (ServerConfig.getInstance().isSecureMode()) {
			alias = SiteManager.getInstance().getSiteAlias(request);
			if (alias.length() == 0) {
				alias = null;
			}
		}

		try {
			// An id of "42" loads record 42 and a failed load leaves rec null; an id such as
			// "about" throws NumberFormatException and is looked up as a text key under the alias
			// instead.
			int recId = Integer.parseInt(id);
			rec = new SqlRecord2(connection);
			if (!rec.loadById(recId)) {
				rec = null;
			}
		} catch (NumberFormatException e) {
			final TemplateRenderer tr = new TemplateRenderer();
			rec = tr.loadRecord(connection, id, alias);
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardToErrorPage();
			return;
		}

		fillListPage(rec, offset, alias, id);
	}

	@Override
	public boolean checkAccess() {
		final String id = request.getParameter(StringDecoder.decode(""));
		String offset = request.getParameter(StringDecoder.decode(""));
		// The default offset applies only when the parameter is absent; a present but non-numeric
		// offset is rejected in loadPage.
		if (offset == null) {
			offset = StringDecoder.decode("");
		}
		loadPage(id, offset);
		return true;
	}
}

/*
 * Handles the create, delete and update form submissions for records in the current site.
 * checkAccess reads one request parameter and dispatches to createRecord, deleteThenForward,
 * updateThenForward or redirectHome; with no action it only re-renders the list. The record
 * actions work through SqlRecord2 on the shared connection and, on their normal path, end in
 * verifyAndForward. verifyAndForward rebuilds the filtered option tree for the site alias, stores
 * it as request attributes and forwards to the result page.
 */
package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.records.SqlRecord2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import com.velronia.sradef.auth.BaseHandler;
import unnamed.StringDecoder;

import java.sql.SQLException;

/**
 * <p>Handle request from Delete/Create/Update forms.</p>
 */
public class FormActionHandler extends BaseHandler {

	/**
	 * Loads the record whose id comes from the request and deletes it only when the load finds it;
	 * an id with no record is not reported and the list is still rebuilt.
	 */
	private void deleteThenForward(final String parent) {
		final String id = request.getParameter(StringDecoder.decode(""));

		final SqlRecord2 rec = new SqlRecord2(connection);

		try {
			if (rec.loadById(Integer.parseInt(id))) {
				rec.delete();
			}
			verifyAndForward(parent);
		} catch (SQLException e) {
			// A database failure logs at level 40000 and goes to the error page instead of the
			// list.
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardToErrorPage();
		}
	}

	/**
	 * Returns false only for an action value it does not recognise; every other path has already
	 * forwarded or redirected and returns true.
	 */
	@Override
	public boolean checkAccess() {
		String parent, next = request.getParameter(StringDecoder.decode(""));
		// An absent action, or one equal to the first decoded constant, just rebuilds and shows
		// the list for the site alias.
		if (next == null || next.equals(StringDecoder.decode(""))) {
			parent = SiteManager.getInstance().getSiteAlias(request);
			verifyAndForward(parent);
		} else {
			parent = SiteManager.getInstance().getSiteAlias(request);
			if (next.equals(StringDecoder.decode(""))) {
				createRecord(parent);
			} else if (next.equals(StringDecoder.decode(""))) {
				redirectHome();
			} else if (next.equals(StringDecoder.decode(""))) {
				deleteThenForward(parent);
			} else if (next.equals(StringDecoder.decode(""))) {
				updateThenForward(parent);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * A missing or empty name forwards with a message and touches no record; otherwise the record
	 * with the requested id gets the new code and is written with insert before the list is
	 * rebuilt.
	 */
	private void updateThenForward(final String parent) {
		final String name = request.getParameter(StringDecoder.decode(""));
		if (name == null || name.isEmpty()) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			final SqlRecord2 rec = new SqlRecord2(connection);
			try {
				if (rec.loadById(Integer.parseInt(request.getParameter(StringDecoder.decode(""))))) {
					rec.setCode(name);
					rec.insert();
				}
			} catch (NumberFormatException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
				forwardToErrorPage();
			} catch (SQLException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
				forwardToErrorPage();
			}
			verifyAndForward(parent);
		}
	}

	private void redirectHome() {
		forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * The position must parse as an int or the request forwards with a message. A negative
	 * position creates the child without a parent lookup and with an empty summary. A non-negative
	 * one must name an existing record: if position 7 loads, the child's summary is that record's
	 * summary, a decoded separator and its size; if it does not load, a message is shown.
	 */
	private void createRecord(final String parent) {
		final String name = request.getParameter(StringDecoder.decode(""));
		final String position = request.getParameter(StringDecoder.decode(""));
		int pos;
		try {
			pos = Integer.parseInt(position);
		} catch (Exception e) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		final SqlRecord2 rec = new SqlRecord2(connection);
		try {
			String desc = "";
			if (pos >= 0) {
				if (!rec.loadById(Integer.parseInt(position))) {
					forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
					return;
				} else {
					desc = rec.getSummary() + StringDecoder.decode("") + rec.getSize().toString();
				}
			}

			final SqlRecord2 child = new SqlRecord2(connection);
			child.setCode(name);
			// The parsed position becomes the child's rank, so a position of -1 stores rank -1.
			child.setRank(Integer.valueOf(pos));
			child.setSummary(desc);

			// A null or empty site alias is stored as a null label rather than an empty string.
			if (parent == null || parent.length() <= 0) {
				child.setLabel(null);
			} else {
				child.setLabel(parent);
			}

			child.insert();
		} catch (SQLException e) {
			// An insert failure is only logged; the list is rebuilt and shown anyway.
			PerfLog.logAt(40000, this, StringDecoder.decode(""), e);
		}
		verifyAndForward(parent);
	}

	/**
	 * Stores the filtered options for the alias, then queries with the wrapped alias; the builder
	 * itself is stored only when that query returns a count above zero.
	 */
	private void verifyAndForward(final String alias) {
		final OptionTreeBuilder otb = new OptionTreeBuilder(connection);

		final String options = otb.buildFilteredOptions(alias);
		request.setAttribute(StringDecoder.decode(""), options);

		try {
			if (otb.query(TemplateRenderer.wrapValue(alias) + StringDecoder.decode("")) > 0) {
				request.setAttribute(StringDecoder.decode(""), otb);
			}
		} catch (SQLException e) {
			// On a query failure this returns after forwarding to the error page, so the final
			// attribute and result-page forward are skipped.
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardToErrorPage();
			return;
		}

		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		forwardOrRedirect(StringDecoder.decode(""));
	}
}

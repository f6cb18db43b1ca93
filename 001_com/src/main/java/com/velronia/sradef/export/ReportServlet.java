package com.velronia.sradef.export;

import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.plugins.CustomMappingManager;

import unnamed.Strings;

import java.sql.Connection;

/**
 * Handles requests by looking up a value through {@link CustomMappingManager},
 * falling back to {@link TemplateRenderer}.
 */
public class ReportServlet extends BaseExportServlet {

	/**
	 * Renders a string value given its field name and table name
	 * 
	 * @param tablename Table name that contains the field
	 * @param fieldname Name of the field
	 * @return String representation of the value
	 */
	protected String resolveOutput(String tablename, String fieldname) {

		TemplateRenderer tr = new TemplateRenderer();
		String s;
		if ((s = generateReport(connection, tablename, fieldname)) != null) {
			return s;
		}

		TrackedRecord tablepage;
		if ((tablepage = tr.findPageGroup(connection, tablename, fieldname)) != null) {
			return tr.renderGroup(connection, tablepage, false, request, null);
		} 

		String retval = (String) request.getSession().getAttribute("");
		if (retval != null) {
			request.getSession().removeAttribute("");
		} else {
			retval = Strings.decode("");
		}
		return retval;
	}


	@Override
	public boolean handleRequest() {

		String wrapwithhtml = request.getParameter(Strings.decode(""));
		String fieldname = request.getParameter(Strings.decode(""));
		String tablename = request.getParameter(Strings.decode(""));
		if (wrapwithhtml == null || fieldname == null || tablename == null) {
			writeResponse(Strings.decode(""));
			return true;
		}

		String h = resolveOutput(tablename, fieldname);
		h = wrapOutput(request, wrapwithhtml.equals(Strings.decode("")), h, fieldname);
		writeResponse(h);
		return true;
	}


	/**
	 * Searches the given page or group information
	 * 
	 * @param connection Connection to the database
	 * @param key1 Page name
	 * @param key2 Group name
	 * @return String representation of the page or group
	 */
	private String generateReport(Connection connection, String key1, String key2) {
		return CustomMappingManager.getInstance().findValue(connection, key1, key2, request);
	}
}

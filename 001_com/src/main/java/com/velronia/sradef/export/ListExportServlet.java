/*
 * Writes a list of rows to the response for the site path of the current request. The rows come
 * from the custom mapping manager when it returns a list. Otherwise they are read one by one from
 * a column list query on that path. Each row is printed as a four-line block between fixed header
 * and footer lines.
 */
package com.velronia.sradef.export;

import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.ColumnListQuery;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.core.log.Logger2;

import unnamed.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletOutputStream;

/**
 * Exports a list of values
 */
public class ListExportServlet extends AbstractPage {

	private static final String EMPTY = "";
	

	@Override
	public boolean handleRequest() {
		// The site path is passed on and later used as the table name for the row lookup.
		String sitepath = SiteManager.getInstance().getSitePath(request);
		writeResponse(sitepath);
		return true;
	}


	/**
	 * Writes the rows for the given site path to the response
	 * 
	 * @param spath Site path
	 */
	protected void writeResponse(String spath) {
		response.setContentType(Strings.decode(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter(out);
			writeRows(pw, spath);
			// The PrintWriter buffers its output and has no autoflush, so without this flush the
			// rows may never reach the output stream.
			pw.flush();
		} catch (IOException e) {
			// A failure to get the stream is only logged, and the request still counts as handled.
			Logger2.log(40000, this, e.getMessage());
		}
	}


	/**
	 * Generates the rows for export
	 * 
	 * @param connection Connection to the database
	 * @param tablename Table name that contains the field
	 * @return List of columns and values
	 */
	private List<String []> queryRows(Connection connection, String tablename) {
		String fieldname;
		// A field name set as a request attribute wins. The current page name is used only when
		// that attribute is absent.
		if ((fieldname = (String)request.getAttribute("")) == null) {
			fieldname = servlet.getCurrentPage();
		}
		return CustomMappingManager.getInstance().queryRows(connection, tablename, fieldname, request);
	}


	protected void writeRows(PrintWriter out, String tablename) {
		out.println(Strings.decode(""));
		out.println(EMPTY);
		out.println(Strings.decode(""));

		List<String []> valuesandcolumns;
		// Only a null result selects the database query. An empty list prints just the header and
		// footer.
		if ((valuesandcolumns = queryRows(connection, tablename)) == null) {
			ColumnListQuery clq = new ColumnListQuery(connection);
			try {
				// The table name is filtered by the template renderer before the suffix is added.
				// Rows print only when select reports more than zero matches, and the do-while
				// prints the current row before moving on, so the first match is not skipped.
				if (clq.select(TemplateRenderer.filterUrl(tablename) + Strings.decode("")) > 0) {
					do {
						out.println(Strings.decode(""));
						out.println(Strings.decode("") + clq.current().getCity() + Strings.decode(""));
						out.println(Strings.decode("") + clq.current().getUrl() + Strings.decode(""));
						out.println(Strings.decode(""));
					} while (clq.moveNext());
				}
			}
			catch (SQLException e) {
				// A query error is logged and the footer is still written, so the output always
				// ends with its closing line.
				Logger2.log(40000, this, e.getMessage(), e);
			}
		} else {
			for (int i = 0; i < valuesandcolumns.size(); i++) {
				out.println(Strings.decode(""));
				// Index 0 of each array takes the place the query path gives to the city, and
				// index 1 the place of the URL.
				out.println(Strings.decode("") + (valuesandcolumns.get(i))[0] + Strings.decode(""));
				out.println(Strings.decode("") + (valuesandcolumns.get(i))[1] + Strings.decode(""));
				out.println(Strings.decode(""));
			}
		}

		out.println(Strings.decode(""));
	}


}

/*
 * Writes a two-column table for the site alias of the request. checkAccess looks up the alias, and
 * sendResponse sets the content type and hands the writer to writeTable. writeTable prints fixed
 * header lines, then takes rows from the custom mapping when it returns a list, and otherwise from
 * a StringListQuery built on the alias. A closing line is printed in either case.
 */
package com.velronia.sradef.export.servlet;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.records.StringListQuery;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletOutputStream;

public class TableExportServlet extends BaseHandler {
	
	private static final String HEADER = "";

	protected void writeTable(PrintWriter out, String tableName) {
		out.println(unnamed.A.j(""));
		
		out.println(HEADER);
		out.println(unnamed.A.j(""));
		// A null result, not an empty list, switches to the query; an empty list prints no rows.
		List<String[]> rows = loadRows(connection, tableName);
		if (rows == null) {
			StringListQuery query = new StringListQuery(connection);
			try {
				if ( query.count(TemplateRenderer.wrapValue(tableName) + unnamed.A.j("")) > 0) {
					// The do-while prints the record that is current right after count before it
					// calls next, and stops once next returns false.
					do {
						out.println(unnamed.A.j(""));
						out.println(unnamed.A.j("") + query.getCurrent().getCity() + unnamed.A.j(""));
						
						out.println(unnamed.A.j("") + query.getCurrent().getIdentifier() + unnamed.A.j(""));
						
						out.println(unnamed.A.j(""));
					} while (query.next());
				}
				
			} catch (SQLException sqle) {
				PerfLog.logAt(40000, this, sqle.getMessage(), sqle);
			}
		}
		else {
			for (int i = 0; i < rows.size(); i++) {
				out.println(unnamed.A.j(""));
				// Each String[] needs at least two entries, since index 0 and index 1 fill the two
				// cells.
				out.println(unnamed.A.j("") + rows.get(i)[0] + unnamed.A.j(""));
				out.println(unnamed.A.j("") + rows.get(i)[1] + unnamed.A.j(""));
				out.println(unnamed.A.j(""));
			}
		}

		out.println(unnamed.A.j(""));
	}
	
	private List<String[]> loadRows(Connection conn, String tableName) {
		// The request attribute takes precedence, and the dispatcher path is used only when the
		// attribute is null.
		String param = (String) request.getAttribute("");
    	if (param==null) {
			param = dispatcher.getPath();
		}
		return CustomMappingManager.getInstance().queryRows(conn, tableName, param, request);

	}

	protected void sendResponse(String tableSite) {
		response.setContentType(unnamed.A.j(""));
		PrintWriter out = null;
		try {
			ServletOutputStream os = response.getOutputStream();
			out = new PrintWriter(os);
			writeTable(out, tableSite);
			out.flush();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
	}

    @Override
    public boolean checkAccess() {
        String siteAlias = SiteManager.getInstance().getSiteAlias(request);
        sendResponse(siteAlias);
        return true;
    }
}

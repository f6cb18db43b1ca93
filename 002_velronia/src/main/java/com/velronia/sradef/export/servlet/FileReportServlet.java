/*
 * Serves plain listing responses for one request. checkAccess reads a mode parameter and hands the
 * request to one send method. That method sets the content type, wraps the response output stream
 * in a PrintWriter, runs the matching write method and flushes. The write methods print a fixed
 * three-line preamble, then rows from database queries on the inherited connection, from the
 * template registry or from files under the profile directory, and usually a closing line.
 * IOException and SQLException are logged through PerfLog at level 40000, not rethrown.
 */
package com.velronia.sradef.export.servlet;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.actions.UploadAction;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.records.StringListQuery;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletOutputStream;

public class FileReportServlet extends BaseHandler {
	private static final String EMPTY = "";

	/**
	 * Resolves the name to a path under the profile directory, then writes one line per entry: the
	 * upload path, the entry name and its last-modified time in epoch milliseconds. A missing
	 * path, or one that resolves outside the profile directory, gets a single line and an early
	 * return, so the closing line is not written.
	 */
	protected void writeDirectoryListing(PrintWriter out, String fileName) {
		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));

		fileName = new UploadAction().getProfilePath( "", fileName);
		File file = new File( fileName);
		if (file.exists() == false || !isInsideProfileDir( file)) {
			out.println(unnamed.A.j(""));
			return;
		}
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			file = files[i];
			out.println( unnamed.A.j("") + new UploadAction().buildUploadPath( "", false, request) + file.getName()
					+ unnamed.A.j("") + file.lastModified() + unnamed.A.j(""));
		}
		out.println(unnamed.A.j(""));
	}

	/**
	 * Reports whether the file's canonical path is the profile directory itself or lies below it.
	 * Because canonical paths are compared, a name such as ../other that resolves above the base
	 * is rejected. Any IOException while resolving either path counts as outside.
	 */
	private boolean isInsideProfileDir(File file) {
		try {
			String base = new File( new UploadAction().getProfilePath( "", "")).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended before the prefix test so that a sibling sharing the
			// prefix does not match. With base /data/p, /data/p/a passes but /data/p2/a fails,
			// because it does not start with /data/p/.
			return path.equals( base) || path.startsWith( base.endsWith( File.separator) ? base : base + File.separator);
		}catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends the details of the page found for the given name and category.
	 */
	protected void sendDirectoryListing(String fileName, String dir) {
		response.setContentType(unnamed.A.j(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter( out);
			writeFileInfo( pw, fileName, dir);
			// A PrintWriter built on a raw stream buffers its text, so without this flush the body
			// may never reach the response. The writer is not closed, so the output stream stays
			// open.
			pw.flush();
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
	}

	/**
	 * Sends the files found in the given profile directory.
	 */
	protected void sendDirectoryPage(String dir) {
		response.setContentType(unnamed.A.j(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter( out);
			writeDirectoryListing( pw, dir);
			pw.flush();
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
	}

	/**
	 * Finds the page by category and name through TemplateRenderer.findPage and prints one line
	 * per account field. Timestamps are printed as epoch milliseconds. City, surname and phone
	 * become an empty string when null. The last line is the page as rendered by renderPage.
	 */
	protected void writeFileInfo(PrintWriter out, String name, String category) {
		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));

		TemplateRenderer templ = new TemplateRenderer();
		Account acc = templ.findPage( super.connection, category, name);

		out.println( unnamed.A.j("") + acc.getAddress() + unnamed.A.j(""));
		out.println( unnamed.A.j("") + acc.getCreatedAt().getTime() + unnamed.A.j(""));
		out.println( unnamed.A.j("") + (acc.getCity() == null ? "" : acc.getCity()) + unnamed.A.j(""));
		out.println( unnamed.A.j("") + (acc.getSurname() == null ? "" : acc.getSurname()) + unnamed.A.j(""));
		out.println( unnamed.A.j("") + acc.getUpdatedAt().getTime() + unnamed.A.j(""));
		out.println( unnamed.A.j("") + acc.getRegion() + unnamed.A.j(""));
		out.println( unnamed.A.j("") + (acc.getPhone() == null ? "" : acc.getPhone()) + unnamed.A.j(""));
		out.println( unnamed.A.j("") + acc.getEmail() + unnamed.A.j(""));
		out.println( unnamed.A.j("") + templ.renderPage( super.connection, acc, false, request, null) + unnamed.A.j(""));

		out.println(unnamed.A.j(""));
	}

	/**
	 * Returns template details for given entry
	 */
	protected void sendFileDetails() {
		// When the registry has no template of this name, entry is null and writeEntryDetails
		// writes a single line instead of file contents.
		String name = request.getParameter( unnamed.A.j(""));
		PageTemplate entry = TemplateRegistry.getInstance().findTemplateByName( name);

		response.setContentType(unnamed.A.j(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter( out);
			writeEntryDetails( pw, entry);
			pw.flush();
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}

	}

	@Override
	public boolean checkAccess() {
		// A missing or blank category, e.g. a value of "  ", is replaced by the site alias.
		String category = request.getParameter( "");
		if (category == null || category.trim().length() == 0) {
			category = SiteManager.getInstance().getSiteAlias( request);
		}
		String rec_no = request.getParameter( "");
		String mode = request.getParameter( unnamed.A.j(""));

		// With no mode the request becomes a lookup on the category value. A mode matching no
		// branch writes no body, and true is returned in every case.
		if (mode == null) {
			sendContent( category);
		}else if (mode.equals( unnamed.A.j(""))) {
			// rec_no must be numeric
			try {
				// The parsed value is discarded; parsing only validates rec_no. A null or
				// non-numeric value makes parseInt throw NumberFormatException, which forwards
				// with a message instead of sending the listing.
				Integer.parseInt( rec_no);
				sendDirectoryListing( category, rec_no);
			}catch (NumberFormatException e) {
				this.forwardWithMessage( unnamed.A.j(""), unnamed.A.j(""));
			}
		}else if (mode.equals( unnamed.A.j(""))) {
			sendRecordList( category);
		}else if (mode.equals( unnamed.A.j(""))) {
			sendDirectoryPage( category);
		}else if (mode.equals( unnamed.A.j(""))) {
			sendEntryList();
		}else if (mode.equals( unnamed.A.j(""))) {
			sendFileDetails();
		}
		return true;
	}

	/**
	 * Prints one line per template the registry returns for a null prefix, with its name, main and
	 * sub category and directory path.
	 */
	private void writeEntryList(PrintWriter out) {

		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));

		List<PageTemplate> list = TemplateRegistry.getInstance().getTemplatesWithPrefix( (String) null);

		for (int i = 0; i < list.size(); i++) {
			out.println( unnamed.A.j("") + list.get( i).getTemplateName() + unnamed.A.j("") + unnamed.A.j("")
					+ list.get( i).getMainCategory() + unnamed.A.j("") + unnamed.A.j("") + list.get( i).getSubCategory()
					+ unnamed.A.j("") + unnamed.A.j("") + list.get( i).getDirectory().getPath() + unnamed.A.j(""));
		}

		out.println(unnamed.A.j(""));
	}

	/**
	 * Writes entry details
	 */
	protected void writeEntryDetails(PrintWriter out, PageTemplate template) {
		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));
		if (template == null) {
			out.println( unnamed.A.j(""));
			return;
		}

		try {
			out.println( unnamed.A.j("") + FileUtils2.readFile( template.getHeaderFile()) + unnamed.A.j(""));
			out.println( unnamed.A.j("") + FileUtils2.readFile( template.getFooterFile()) + unnamed.A.j(""));
			out.println( unnamed.A.j("") + FileUtils2.readFile( template.getCenterBodyFile()) + unnamed.A.j(""));
			out.println( unnamed.A.j("") + FileUtils2.readFile( template.getMetaFile()) + unnamed.A.j(""));

			// Paths of the template's resource files
			File[] list = template.getResourcesDir().listFiles();
			// Each resource line joins this prefix, built from the config directory and the
			// template directory's name, with the resource file name, not with the resources
			// directory's own path.
			String strPath = ServerConfig.getInstance().getConfigDir() + unnamed.A.j("") + template.getDirectory().getName() + unnamed.A.j("");

			out.println(unnamed.A.j(""));
			for (int i = 0; i < list.length; i++) {
				out.println( unnamed.A.j("") + strPath + list[ i].getName() + unnamed.A.j(""));
			}
			out.println(unnamed.A.j(""));
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		out.println(unnamed.A.j(""));
	}

	/**
	 * Writes the records matching the given name.
	 */
	protected void writeRecordList(PrintWriter out, String name) {

		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));

		OptionTreeBuilder sql = new OptionTreeBuilder( super.connection);
		int count;
		try {
			count = sql.query( TemplateRenderer.wrapValue( name) + unnamed.A.j(""));
			// The count check guards the do-while, which reads current() before consulting next().
			// With zero rows nothing is printed; otherwise the first row is printed before next()
			// is called.
			if (count > 0) {
				do {
					out.println( unnamed.A.j("") + sql.current().getSize().toString() + unnamed.A.j("") + sql.current().getCode().toString()
							+ unnamed.A.j("") + sql.current().getSummary() + unnamed.A.j("") + sql.current().getLabel() + unnamed.A.j(""));

				}while (sql.next());
			}
		}catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}

		out.println(unnamed.A.j(""));
	}

	/**
	 * Returns all records that match the name passed in
	 */
	protected void sendRecordList(String name) {
		response.setContentType(unnamed.A.j(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter( out);
			writeRecordList( pw, name);
			pw.flush();
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
	}

	/**
	 * Returns all templates in registry.
	 */
	private void sendEntryList() {
		response.setContentType(unnamed.A.j(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter( out);
			writeEntryList( pw);
			pw.flush();
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}

	}

	/**
	 * Searches for the text and sends the response stream
	 */
	protected void sendContent(String search) {
		response.setContentType(unnamed.A.j(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter( out);
			writeLookupResults( pw, search);
			pw.flush();
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
	}

	/**
	 * searches given text and writes result to the output stream
	 */
	protected void writeLookupResults(PrintWriter out, String search) {

		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));

		StringListQuery lookup = new StringListQuery( super.connection);
		int count;
		try {
			count = lookup.execute( TemplateRenderer.wrapValue( search));
			if (count > 0) {
				do {

					out.println( unnamed.A.j("") + lookup.getCurrent().getSequence().toString() + unnamed.A.j("")
							+ lookup.getCurrent().getRegion() + unnamed.A.j("") + lookup.getCurrent().getUpdatedAt().getTime()
							+ unnamed.A.j("") + lookup.getCurrent().getAddress() + unnamed.A.j(""));
				}while (lookup.next());
			}
		}catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}

		out.println(unnamed.A.j(""));
	}

}

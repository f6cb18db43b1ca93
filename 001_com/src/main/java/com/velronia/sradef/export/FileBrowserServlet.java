/*
 * Answers requests with text listings of database rows, query results, uploaded files, templates
 * and a single record. process() reads the request parameters, falls back to the site path when
 * the first one is blank, and dispatches on a selector parameter to one of six writers. Each
 * writer sets the content type, wraps the response output stream in a PrintWriter, delegates to a
 * body method, and flushes. Body methods share the inherited request, response and connection.
 * They print three header lines, then one line per entry, then a closing line.
 */
package com.velronia.sradef.export;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.actions.FileUploadAction;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.ColumnListQuery;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.auth.AbstractPage;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

/**
 * Writes record, directory and template listings selected by the request parameters.
 */
public class FileBrowserServlet extends AbstractPage {

	private static final String defaultValue = "";

	/**
	 * The content type is set before the output stream is obtained, because the servlet container
	 * applies headers only until the body starts. An IOException is logged with code 40000 and not
	 * rethrown, so the caller still returns normally.
	 */
	protected void writeEntry( String logicalPath, String id) {
		response.setContentType( StringDecoder.decode(""));
		try {
			ServletOutputStream outstream = response.getOutputStream();
			PrintWriter writer    = new PrintWriter( outstream);
			writeDetails( writer, logicalPath, id);
			writer.flush();
		} catch ( IOException ex){
			Logger2.error	(	40000, this, ex.getMessage());
		}
	}

	/**
	 * Looks up one record by id and path through TemplateRenderer, then prints each field between
	 * decoded delimiters.
	 */
	protected void writeDetails(PrintWriter out, String logicalPath, String id){
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		
		TemplateRenderer tr = new TemplateRenderer();
		TrackedRecord rec = tr.findPageGroup( connection, id, logicalPath);
		// Address, region and email are concatenated as they are, so a null prints as the text
		// "null". City, surname and phone are mapped to an empty string first.
		out.println(StringDecoder.decode("") + rec.getAddress() + StringDecoder.decode(""));
		// Both timestamps are printed as the number returned by getTime(), not as formatted dates.
		out.println(StringDecoder.decode("") + rec.getCreatedAt().getTime() + StringDecoder.decode(""));
		out.println(StringDecoder.decode("") + (rec.getCity() == null ? "" : rec.getCity()) + StringDecoder.decode(""));
		out.println(StringDecoder.decode("") + (rec.getSurname() == null ? "" : rec.getSurname()) + StringDecoder.decode(""));
		out.println(StringDecoder.decode("") + rec.getUpdatedAt().getTime() + StringDecoder.decode(""));
		out.println(StringDecoder.decode("") + rec.getRegion() + StringDecoder.decode(""));
		out.println(StringDecoder.decode("") + (rec.getPhone() == null ? "" : rec.getPhone()) + StringDecoder.decode(""));
		out.println(StringDecoder.decode("") + rec.getEmail() + StringDecoder.decode(""));
		// The last field is the record's rendered group, produced with the same renderer and the
		// current request.
		out.println(StringDecoder.decode("") + tr.renderGroup( connection, rec, false, request, null) + StringDecoder.decode(""));
		out.println(StringDecoder.decode(""));
	}

	protected void writeDirectory( String logicalPath){
		response.setContentType( StringDecoder.decode(""));
		try {
			ServletOutputStream outstream = response.getOutputStream();
			PrintWriter writer    = new PrintWriter( outstream);
			writeDirectoryListing( writer, logicalPath);
			writer.flush();
		} catch ( IOException ex){
			Logger2.error	(	40000, this, ex.getMessage());
		}
	}

	/**
	 * Lists the rows that ColumnListQuery selects for the filtered path.
	 */
	protected void writeDatabaseRows( PrintWriter out, String rc){
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		
		ColumnListQuery ps = new ColumnListQuery( connection);
		try {
			int count = 0;
			// select returns the match count and positions the query on its first row, which
			// current() then reads.
			count = ps.select( TemplateRenderer.filterUrl( rc));
			
			// The do/while reads current() before its first moveNext(), so the count > 0 guard
			// skips the loop when nothing matched.
			if ( count > 0){
				String sUrl = null;
				do {
					sUrl  = StringDecoder.decode("");
					// Each row joins sequence, region, update time and address with decoded
					// separators into one line.
					sUrl += ps.current().getSequence().toString() + StringDecoder.decode("");
					sUrl += ps.current().getRegion()    + StringDecoder.decode("");
					sUrl += ps.current().getUpdatedAt().getTime() + StringDecoder.decode("");
					sUrl += ps.current().getAddress() + StringDecoder.decode("");
					out.println( sUrl);
				} while ( ps.moveNext());	
			}
		} catch ( SQLException ex){
			// A database error is only logged; the closing line below is still written, so the
			// listing stays terminated.
			Logger2.error(40000, this, ex.getMessage(), ex);
		}

		out.println(StringDecoder.decode(""));


	}
	
	/**
	 * Lists the files in the upload directory that the logical path resolves to.
	 */
	protected void writeDirectoryListing( PrintWriter out, String logicalPath){
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		
		// Paths with a ".." segment are rejected before any directory is resolved. In that case,
		// and when the directory is missing, one line replaces both the entries and the closing
		// line.
		if ( hasParentSegment( logicalPath)){
			out.println(StringDecoder.decode(""));
			return;
		}

		File fDir = new File( new FileUploadAction().getUploadPath("", logicalPath));

		if ( !fDir.exists()){
			out.println(StringDecoder.decode(""));
			return;
		}
		
		File[] files = fDir.listFiles();
		
		// Each file name is appended to the download URL built with the false flag, followed by
		// its lastModified time in milliseconds since the epoch.
		for(int i = 0; i < files.length; i++){
			out.println(StringDecoder.decode("") + new FileUploadAction().buildDownloadUrl("", false, request)+ files[i].getName() + StringDecoder.decode("") + files[i].lastModified() + StringDecoder.decode(""));
		}

		out.println(StringDecoder.decode(""));
	}

	/**
	 * Splits on both forward and back slashes and trims each segment. For example, "a/../b" and
	 * "a\ .. \b" return true, while "a..b" returns false because only a whole segment matches. A
	 * null path returns false.
	 */
	private static boolean hasParentSegment( String logicalPath){
		if ( logicalPath == null){
			return false;
		}
		for ( String segment : logicalPath.split( "[/\\\\]")){
			if ( segment.trim().equals( "..")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a list of all the templates
	 */
	private void writeAll() {
		response.setContentType( StringDecoder.decode(""));
		try {
			ServletOutputStream outstream = response.getOutputStream();
			PrintWriter writer    = new PrintWriter( outstream);
			// Writes every registered template through writeEntries, using the same stream
			// handling as the other writers.
			writeEntries( writer);
			writer.flush();
		} catch ( IOException ex){
			Logger2.error	(	40000, this, ex.getMessage());
		}
	}
	

	/**
	 * Picks the listing to write from the request parameters
	 */
	@Override
	public boolean process() {
		// A missing or whitespace-only value falls back to the site path of the current request.
		String rc = request.getParameter( "");
		if ( rc == null || rc.trim().length() == 0){
			rc = SiteManager.getInstance().getSitePath( request);
		}
		String fileName = request.getParameter( "");
		String sa = request.getParameter( StringDecoder.decode(""));

		// Without a selector parameter, the database row listing is the default.
		if ( sa == null) {
			writeDatabase( rc);
		} else if ( sa.equals( StringDecoder.decode(""))) {
			try {
				// The parse only checks that the id is an integer; its value is discarded and the
				// original string is passed on. For example, "42" proceeds, while "4a" or a
				// missing id throws NumberFormatException and shows an error.
				Integer.parseInt( fileName);
				writeEntry( rc, fileName);
			} catch ( NumberFormatException ex){
				showError( StringDecoder.decode(""), StringDecoder.decode(""));
			}
		} else if ( sa.equals(StringDecoder.decode(""))) {
			writeQuery( rc);
		} else if ( sa.equals(StringDecoder.decode(""))) {
			writeDirectory( rc);
		} else if ( sa.equals(StringDecoder.decode(""))) {
			writeAll( );
		} else if ( sa.equals(StringDecoder.decode(""))){
			// A selector that matches no branch writes nothing, and process still returns true.
			writeSelected();
		}
		return true;
	}

	/**
	 * Prints the four template files and a list of resource URLs for one template.
	 */
	protected void writeEntryDetails(PrintWriter out, PageTemplate template){
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		
		// A null template, such as one not found by name in writeSelected, prints a single line
		// and returns.
		if ( template == null){
			out.println(StringDecoder.decode(""));
			return;
		}
		
		
		try {
			// Each file is read whole and inlined. An IOException from any read skips the
			// remaining files and the resource list, but the closing line is still printed.
			out.println(StringDecoder.decode("") +  FileUtils2.readFile( template.getHeaderFile())+ StringDecoder.decode(""));
			out.println(StringDecoder.decode("") +  FileUtils2.readFile( template.getFooterFile())+ StringDecoder.decode(""));
			out.println(StringDecoder.decode("") +  FileUtils2.readFile( template.getCenterBodyFile())+ StringDecoder.decode(""));
			out.println(StringDecoder.decode("") +    FileUtils2.readFile( template.getMetaFile()   )+   StringDecoder.decode(""));

			
			File dir = template.getResourcesDir();
			File[] files = dir.listFiles();

			// The URL prefix combines the server base URL with the template directory name, and
			// each resource file name is appended to it.
			String replacement = ServerSettings.getInstance().getBaseUrl() + StringDecoder.decode("") + template.getDirectory().getName() + StringDecoder.decode("");
			out.println(StringDecoder.decode(""));
			for(int i = 0; i < files.length;i++){
				out.println(StringDecoder.decode("") + replacement + files[i].getName() + StringDecoder.decode(""));
			}
			out.println(StringDecoder.decode(""));
		} catch(IOException ioe){
			Logger2.error(40000, this, ioe.getMessage(), ioe);
		}

		out.println(StringDecoder.decode(""));
	}
	
	protected void writeSelected() {
		// The template is looked up by the name in the request; a failed lookup is passed on and
		// handled in writeEntryDetails.
		String name = request.getParameter( StringDecoder.decode(""));
		PageTemplate template = TemplateRegistry.getInstance().findTemplateByName(name);
		response.setContentType( StringDecoder.decode(""));
		try {
			ServletOutputStream outstream = response.getOutputStream();
			PrintWriter writer    = new PrintWriter( outstream);
			writeEntryDetails( writer, template);
			writer.flush();
		} catch ( IOException ex){
			Logger2.error	(	40000, this, ex.getMessage());
		}

	}

	/**
	 * Writes out the query results
	 */
	protected void writeQueryResults( PrintWriter out, String rc){
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		
		String sQuery = null;
		OptionTreeBuilder ps = new OptionTreeBuilder( connection);
		try {
			int count = 0;
			// The query string is the filtered path plus a decoded suffix. query returns the row
			// count, and next() advances in the same guarded do/while as writeDatabaseRows.
			sQuery = TemplateRenderer.filterUrl( rc) + StringDecoder.decode("");
			count = ps.query( sQuery);
			
			if ( count > 0){
				do {
					// Each row prints rank, code, label and size in that order.
					out.println(StringDecoder.decode("") + ps.current().getRank().toString() + StringDecoder.decode("") + ps.current().getCode().toString() + StringDecoder.decode("") + ps.current().getLabel() + StringDecoder.decode("") + ps.current().getSize() + StringDecoder.decode(""));
				} while ( ps.next());	
			}
		} catch ( SQLException ex){
			Logger2.error(40000, this, ex.getMessage(), ex);
		}

		out.println(StringDecoder.decode(""));
	}
	
	/** 
	 * Writes out the rows of the database query for the given path
	 */
	protected void writeDatabase( String rc){
		response.setContentType( StringDecoder.decode(""));
		try {
			ServletOutputStream outstream = response.getOutputStream();
			PrintWriter writer    = new PrintWriter( outstream);
			writeDatabaseRows( writer, rc);
			writer.flush();
		
		} catch ( IOException ex){
			Logger2.error	(	40000, this, ex.getMessage());
		}
	}

	private void writeEntries(PrintWriter out){
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		
		// Passing null as the prefix asks the registry for its template list without a prefix
		// value.
		List<PageTemplate> list = TemplateRegistry.getInstance().getTemplatesWithPrefix((String) null);
		for(int i = 0; i < list.size();i++){
			// Each template line carries its name, main and sub category, and directory path.
			out.println(StringDecoder.decode("") + list.get(i).getTemplateName() +StringDecoder.decode("")+
					StringDecoder.decode("") + list.get(i).getMainCategory() + StringDecoder.decode("") +
					StringDecoder.decode("") + list.get(i).getSubCategory()+StringDecoder.decode("") +
					StringDecoder.decode("") +  list.get( i).getDirectory().getPath() + StringDecoder.decode(""));
		}
		
		out.println(StringDecoder.decode(""));
	}

	

	/**
	 * Writes out the query results 
	 */
	protected void writeQuery( String rc){
		response.setContentType( StringDecoder.decode(""));
		try {
			ServletOutputStream outstream = response.getOutputStream();
			PrintWriter writer    = new PrintWriter( outstream);
			writeQueryResults( writer, rc);
			writer.flush();
		} catch ( IOException ex){
			Logger2.error	(	40000, this, ex.getMessage());
		}
	}
	
}

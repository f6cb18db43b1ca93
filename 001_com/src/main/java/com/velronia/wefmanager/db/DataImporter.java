/*
 * Prepares the database and, on a new install, loads existing files into it. setupDatabase first
 * gets the DerbyServerManager singleton, whose first construction starts the network server and
 * sets up the connection pool. It then runs the table statements, and on a new install only,
 * starts a thread that imports the files. That thread reads each matching file of the root
 * directory as delimited records and inserts them through RecordInsert on one pooled connection.
 */
package com.velronia.wefmanager.db;

import com.velronia.audit.AbstractAuditWriter;
import com.velronia.errors.AppException;
import com.velronia.core.parser.DelimitedReader;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.core.log.Logger2;
import com.velronia.cache.demo.ConnectionPool;
import com.velronia.sradef.cache.SchemaSetup;
import com.velronia.wefmanager.webdav.AccessLogWriter;
import com.velronia.wefmanager.webdav.LocalRootResource;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Sets up the database: starts the Derby server, creates the table and its
 * indexes and, on a new install, imports the existing files.
 * 
 */
public class DataImporter extends SchemaSetup {

	/*---------------------- Lifecycle ----------------------*/

	/**
	 * Runs {@link #createMailTables()} on a background thread.
	 * 
	 *
	 */
	private void createReportTables() {
		// The import runs on its own thread so setupDatabase returns without waiting; failures
		// inside it show up only in the log.
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				createMailTables();
			}
		};
		new Thread(r).start();
	}

	/**
	 * Imports every matching file of the root directory into the database.
	 * 
	 *
	 */
	protected void createMailTables() {
		Connection con = null;
		try {
			// One connection serves every file and record; if none can be obtained, nothing is
			// imported.
			con = ConnectionPool.getInstance().getConnection();
		} catch (final SQLException e) {
			Logger2.log(40000, this, unnamed.L.m("") + e.getMessage());
			return;

		}

		try {
			// A null root directory means nothing is imported, but the finally block still
			// discards the connection.
			File dir = new LocalRootResource().getFile();
			if (dir != null) {
				final PatternFilenameFilter pff = new PatternFilenameFilter();
				pff.addInclude(unnamed.L.m(""));
				File[] files = dir.listFiles(pff);
				for (File f : files) {
					// importFile catches its own I/O errors, so one unreadable file does not stop
					// the remaining files.
					importFile(f, con);
				}
			}
		} catch (final Throwable e) {
			Logger2.log(40000, this, unnamed.L.m("") + e.getMessage(), e);
		} finally {
			// Runs on every path once a connection was obtained, including when a Throwable was
			// caught above.
			ConnectionPool.getInstance().discard(con);
		}
	}

	/*---------------------- Lifecycle Support Methods ----------------------*/

	void createHistoryTable() throws AppException {
		// The 23 pieces are joined with CRLF into one statement text.
		final StringBuffer sb = new StringBuffer(556);
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		sb.append( unnamed.L.m("") ).append("\r\n");
		// Any AppException from these four calls reaches setupDatabase, which logs it and skips
		// the import.
		updateIfNoRows(unnamed.L.m(""), sb.toString());
		updateIfCountZero(unnamed.L.m(""), unnamed.L.m(""));
		updateIfCountZero(unnamed.L.m(""), unnamed.L.m(""));
		updateIfCountZero(unnamed.L.m(""), unnamed.L.m(""));
	}

	/*---------------------- Helper Methods ----------------------*/

	private void importFile(File f, Connection con) {
		try {
			final FileReader fr = new FileReader(f);
			final DelimitedReader pr = new DelimitedReader(fr, AbstractAuditWriter.FIELD_SEPARATOR);

			// Counts every record read, starting at 1, including skipped and failed ones, so log
			// messages point at the record's position in the file.
			int lineNo = 1;
			RecordInsert ri;
			while (true) {           
				// A null result means end of input and ends the loop.
				String ar[] = pr.readFields();
				if (ar == null) {
					break;
				}
				else {
					// A record with fewer than 13 fields is logged and skipped; it increments
					// lineNo itself because continue bypasses the shared increment below.
					if (ar.length < 13) {
						Logger2.log(40000, this, unnamed.L.m("") + lineNo + unnamed.L.m("") + f);
						lineNo++;
						continue;
					}
					ri = new RecordInsert(con);
					try {
						// ar[0] is parsed as an int and ar[1] as epoch milliseconds for the
						// Timestamp. Fields 8 and 9 are passed as given, then lower-cased, then as
						// the hashCode of normalizeKey applied to their concatenation; fields 10
						// and 11 are handled the same way. Any field after index 12 is ignored;
						// for example, ar[8]="A" and ar[9]="B" give normalizeKey("AB",
						// true).hashCode().
						ri.assignAndUpdate(
						Integer.valueOf(Integer.parseInt(ar[0])),
						new Timestamp(Long.parseLong(ar[1])),
						ar[2],
						ar[3],
						ar[4],
						ar[5],
						ar[6],
						ar[7],
						ar[8],
						ar[9],
						ar[8].toLowerCase(),
						ar[9].toLowerCase(),			
						Integer.valueOf( AccessLogWriter.normalizeKey( ar[8] + "" + ar[9], true).hashCode() ),
		                ar[10],
		                ar[11],
		                ar[10].toLowerCase(),
		                ar[11].toLowerCase(),
		                Integer.valueOf( AccessLogWriter.normalizeKey( ar[10] + "" + ar[11], true).hashCode() ),
		                ar[12]
						);

					} catch (final NumberFormatException e) {
						// A bad number or a failed insert skips only this record, at warning
						// level, and the import goes on with the next one.
						Logger2.log(30000, this, unnamed.L.m("") + lineNo + unnamed.L.m(""));
					} catch (final SQLException e) {
						Logger2.log(30000, this, unnamed.L.m("") + lineNo + unnamed.L.m("") + e.getMessage());
					}
				}
				lineNo++;
			}
			
			// Close reader
			Logger2.log(20000, this, unnamed.L.m("") + (lineNo - 1) + unnamed.L.m("") + f.getName());
			// The count logged just above is lineNo - 1, the number of records read; for a
			// three-record file lineNo ends at 4 and 3 is logged.
			pr.close();            
		} catch (final IOException ex) {
			// An I/O error while opening or reading ends the import of this file only.
			Logger2.log(40000, this, unnamed.L.m("") + f + unnamed.L.m("") + ex.getMessage());
		}
	}

	/*---------------------- Overridden Methods ----------------------*/

	@Override
	public void setupDatabase() {
		try {		
			// The first call constructs the singleton, so the server and pool exist before any
			// statement below runs.
			DerbyServerManager.getInstance();	// Start the server
			createHistoryTable();

			// newInstall is true only when the Derby directory did not exist at the first
			// initialize; an existing install skips the import.
			if (!DerbyServerManager.getInstance().isNewInstall()) {
				return;
			}
			createReportTables();
		}
		catch (Throwable e) {
			// Nothing is rethrown; the exception's class name and message are logged.
			Logger2.log(40000, this, unnamed.L.m("") + e.getClass().getName() + unnamed.L.m("") + e.getMessage());
		}
	}

}

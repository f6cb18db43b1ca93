package com.velronia.wefmanager.dao;

import com.velronia.errors.AppException;
import com.velronia.audit.AbstractAuditWriter;
import com.velronia.core.parser.DelimitedReader;
import com.velronia.util.WildcardFileFilter;
import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;
import com.velronia.sradef.cache.SchemaSetup;
import com.velronia.wefmanager.audit.AccessLogger;
import com.velronia.wefmanager.db.DerbyServerManager;
import com.velronia.wefmanager.webdav.LocalRootResource;

import unnamed.Strings;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class LogImporter extends SchemaSetup {

	/*
	 * Imports the records of one CSV log file into the database.
	 */
	private void importFile( File file, Connection connection )  {
		try {
			
			// Open the file as CSV
			FileReader fileReader = new FileReader(file);
			DelimitedReader reader = new DelimitedReader( fileReader, AbstractAuditWriter.FIELD_SEPARATOR );
			String[] fields = null;
			int lineCount = 1;
			
			// Read all records and store them
			while ((fields = reader.readFields()) != null) {
	
				// Warn about records with too few fields
				if( fields.length < 13 ) {
					PerfLog.logAt( 40000, this, Strings.getString("") + lineCount + Strings.getString("") + file );
				}
				DataRecord record = new DataRecord( connection );

				// Store the record
				try {
					record.setValues(
							Integer.parseInt( fields[0] ),  				// Record #
							new Timestamp( Long.parseLong( fields[1] ) ),	// Event Time
							fields[2],	// Src
							fields[3],	// Dst IP
							fields[4],  // Dst Name
							fields[5],  // Dir
							fields[6],  // Protocol
							fields[7],  // Pol ID
							fields[8],  // ERI-ID
							fields[9],  // URL
							fields[8].toLowerCase(), // ERI ID in lower case
							fields[9].toLowerCase(), // URL in lower case
							Integer.valueOf( AccessLogger.normalize( fields[8] + "" + fields[9], true ).hashCode() ), // ERI-URL Key
							fields[10],	// Parent ERI-ID
							fields[11], // Parent URL
							fields[10].toLowerCase(), // Parent ERI ID in lower case
							fields[11].toLowerCase(),  // Parent URL in lower case
							Integer.valueOf( AccessLogger.normalize( fields[10] + "" + fields[11], true ).hashCode() ), // ERI-URL Key
							fields[12]  // Action Taken
					);
				} catch( NumberFormatException e ) {
					PerfLog.logAt( 30000, this, Strings.getString("") + lineCount + Strings.getString("") );
				} catch (SQLException e) {
					PerfLog.logAt( 30000, this, Strings.getString("") + lineCount + Strings.getString("") + e.getMessage() );
				}

				lineCount++;
			}
			PerfLog.logAt( 20000, this, Strings.getString("") + (lineCount-1) + Strings.getString("") + file.getName() );
			reader.close();
		} catch( IOException e ) {
			PerfLog.logAt( 40000, this, Strings.getString("") + file + Strings.getString("") + e.getMessage() );
			return;
		}
	}
		
	/*
	 * Creates the log table and, if the data directory was created, imports
	 * the old log files on a background thread
	 */
	@Override
	public void setupDatabase() {
		try {
			DerbyServerManager.getInstance();
			createLogTable();
			
			// Import table only if directory was successfully created
			if( DerbyServerManager.getInstance().isNewInstall() == false )
				return;
			
			// Import the historical data on a background thread
			createStatsTable(); 
		} catch( Throwable e ) {
			PerfLog.logAt( 40000, this, Strings.getString("") + e.getClass().getName() + Strings.getString("") + e.getMessage() );
		}
	}
	
	/*
	 * Imports every matching log file under the root folder. If there is no
	 * root folder it simply returns
	 */
	protected void createConfigTable() {
		
		// Open a connection
		Connection connection = null;
		try {
			connection = ConnectionPool.getInstance().getConnection();
		} catch( SQLException e ) {
			PerfLog.logAt( 40000, this, Strings.getString("") + e.getMessage() );
			return;
		}
		
		try {

			// Ensure that import folder exists
			File rootFile = new LocalRootResource().getFile();
			if( rootFile == null ) { 
				return;
			}

			// Generate a list of files that match constraints 
			WildcardFileFilter filter = new WildcardFileFilter();
			filter.addInclude( Strings.getString("") );
			File[] files = rootFile.listFiles( filter );

			for( File file: files )  {
				importFile( file, connection );
			}
		} catch( Throwable t ) {
			PerfLog.logAt( 40000, this, Strings.getString("") + t.getMessage(), t );
		} finally {
			ConnectionPool.getInstance().releaseConnection( connection );
		}
	}
	
	/*
	 * Runs the import of the log files on a background thread
	 */
	private void createStatsTable() {
		
		// Create a background runnable
		Runnable o = new Runnable() {
			public void run() {
				
				// Import the log files
				createConfigTable(); 
			}
		};
		
		// Spin the thread
		Thread t = new Thread( o );
		t.start();
	}
	
	/*
	 * Builds the log table definition and makes sure the table and its
	 * additions exist
	 */
	void createLogTable() throws AppException { 

		// Create the table if absent
		StringBuffer finalSql = new StringBuffer( 556 );
		finalSql.append( Strings.getString("") ).append( "\r\n" ); 
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		finalSql.append( Strings.getString("") ).append( "\r\n" );
		updateIfNoRows( Strings.getString(""), finalSql.toString() ); 
		
		updateIfCountZero( Strings.getString(""), Strings.getString("") );
		updateIfCountZero( Strings.getString(""), Strings.getString("") );
		updateIfCountZero( Strings.getString(""), Strings.getString("") );
	}	
}

/*
 * Writes a version number into stored configuration in four places: a raw value in the server
 * settings store, a config file on disk, and two more files. updateAll is the only public entry
 * point and runs these steps in a fixed order: settings, then the main file, then the two per-file
 * updates. A failed step is logged and the remaining steps still run. Each step reads the text,
 * substitutes the version with a regex replaceAll and writes the text back.
 */
package com.velronia.sradef.auth;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.StringDecoder;

public class ConfigUpdater {

	public ConfigUpdater() {

	}

	/**
	 * Reads the config file, saves a backup copy, substitutes the version and rewrites the file in
	 * place. Returns false after logging when the file is missing or cannot be read or written.
	 */
	private boolean updateFile( int ver ) {
		try {
			String cfPath = StringDecoder.decode("");

			String contents = FileUtils2.readText( new File( cfPath ) );

			// Backup the config first
			File f = new File( StringDecoder.decode("") );
			// The backup is written only when no backup file exists yet, so repeated runs keep the
			// first contents ever backed up.
			if ( ! f.exists() ) {
				FileUtils2.writeText( f , contents );
			}

			// replaceAll treats its first argument as a regex, and the replacement treats $ and
			// backslash specially. The version is appended as decimal text, so ver 7 adds "7".
			contents = contents.replaceAll( StringDecoder.decode(""), StringDecoder.decode("") + ver );

			// Save it
			FileUtils2.writeText( new File( cfPath ) , contents );

			return true;

		} catch ( FileNotFoundException e ) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") );

		} catch ( IOException e ) {
			PerfLog.logAt(40000, this, e.getMessage(), e );
		}
		return false;

	}

	/**
	 * A failed updateExisting is only logged, so the result is whatever save() returns, even if
	 * the new value was not stored.
	 */
	private boolean updateSettings( int ver ) {

		String cfJson = ServerSettings.getInstance().getRawString( StringDecoder.decode("") );

		// Now update the version value
		String newCfJson = cfJson.replaceAll( StringDecoder.decode(""), StringDecoder.decode("") + ver + StringDecoder.decode("")  );

		PerfLog.logAt(20000, this, StringDecoder.decode("") + newCfJson );

		try {
			// Save the config data back into the server settings.
			ServerSettings.getInstance().updateExisting( StringDecoder.decode("") , newCfJson );

		} catch ( CheckedWrapperException e ) {
			PerfLog.logAt(40000, this, e.getMessage(), e );
		}

		return ServerSettings.getInstance().save();
	}

	public boolean updateAll( int ver ) {

		if ( ! updateSettings( ver ) ) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") );
		}

		if ( ! updateFile( ver ) ) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") );
		}

		updateFileValue( StringDecoder.decode(""), ver );
		updateFileValue( StringDecoder.decode(""), ver );

		// Returns true whatever the steps did; callers can learn of failures only from the log.
		return true;
	}

	/**
	 * A missing target file is logged at 20000 and skipped with false rather than treated as an
	 * error.
	 */
	private boolean updateFileValue( String filePath, int ver ) {
		try {
			File f = new File( filePath );
			if ( ! f.exists() ) {
				PerfLog.logAt(20000, this, StringDecoder.decode("")+filePath+StringDecoder.decode("") );
				return false;
			}

			String contents = new String( FileUtils2.readBytes( f ) );
			contents = contents.replaceAll( StringDecoder.decode(""), StringDecoder.decode("") + ver + StringDecoder.decode("") );

			// Save it
			FileUtils2.writeText( f , contents );

			return true;

		} catch ( FileNotFoundException e ) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") );

		} catch ( IOException e ) {
			PerfLog.logAt(40000, this, e.getMessage(), e );
		}
		return false;
	}

}

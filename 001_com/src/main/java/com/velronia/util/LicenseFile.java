/*
 * Reads and writes a Java properties file and can copy its entries into the JVM system properties.
 * loadIfExists and reloadIfModified both load through loadIntoSystemProperties, which stores the
 * load time under a system property. isModifiedSinceLoad compares the file against that stamp, and
 * registerChangeListener makes each Watchdog check call reloadIfModified. getProperty and
 * setProperty reread the file on every call instead of caching it, and setProperty rewrites the
 * whole file. The file location is static, so it is shared by all instances and changed through
 * setFile.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import strings.StringDecoder;

public class LicenseFile {
	private static File file 				= new File ("", StringDecoder.decode (""));
	private static String lastModifiedKey	= "";
	

	/**
	 * Loads the contents of the file into the runtime
	 */
	public void loadIfExists () {
		if (!exists2 ()) {
			if (new File ("", StringDecoder.decode ("")).exists()) {
				Logger2.log (30000, this, StringDecoder.decode (""));
			}
			return;
		}
		loadIntoSystemProperties ();
	}

	/**
	 * Return a property as registered in the license file
	 */
	public String getProperty (String name) {
		Properties properties = new Properties ();
		// A missing file and a read failure both return null, so callers cannot tell an absent key
		// from an unreadable file.
		if (exists2 ()) try {
			InputStream in = new BufferedInputStream (new FileInputStream (file));
			properties.load (in);
			in.close ();
		} catch (Throwable th) {
			Logger2.log (40000, this, StringDecoder.decode ("") + th.getClass ().getName () + StringDecoder.decode ("") + th.getMessage ()); 
			return null;
		} else return null;
		return properties.getProperty (name);
	}
	
	public static void setFile (File file) {
		LicenseFile.file = file;
	}
	
	public static File getFile () { return file; }

	/**
	 * Whether the license contents file was found or not
	 */
	public boolean exists2 () { return file.exists (); }
	
	private boolean isModifiedSinceLoad () {
		if (!file.exists ()) return false;
		try {
			String previousModified = System.getProperty (lastModifiedKey, "");
			// If the stamp is empty or not a number, as before any load has happened, parseLong
			// throws. The error is logged and the file is reported as unmodified, so
			// reloadIfModified loads nothing.
			long v = Long.parseLong (previousModified);
			// Equal times count as unchanged, so only a strictly later modification time triggers
			// a reload.
			if (file.lastModified () <= v) return false;
			return true;
		} catch (Throwable t) {
			Logger2.log (40000, this, StringDecoder.decode ("") + t.getMessage ());
			return false;
		}
		
	}
	
	private void loadIntoSystemProperties () {
		try {
			InputStream in = new BufferedInputStream (new FileInputStream (file));
			System.getProperties ().load (in);
			in.close ();
			// The stamp is the load time, not the file's own modification time, so any edit made
			// to the file after this moment counts as newer.
			System.setProperty (lastModifiedKey, System.currentTimeMillis () + "");
		} catch (IOException io) {
			Logger2.log (40000, this, StringDecoder.decode (""));			
		}
	}
	
	/**
	 * Reloads the file contents if there was a change
	 */
	public boolean reloadIfModified () {
		if (!isModifiedSinceLoad ()) return false;
		loadIntoSystemProperties ();
		return true;
	}

	public String getLastModifiedText () {
		try {
			String lastModified = System.getProperty (lastModifiedKey, "");
			long v = Long.parseLong (lastModified);
			return FileUtils2.formatTime (v);
		} catch (Throwable t) {
			Logger2.log (40000, this, StringDecoder.decode ("") + t.getMessage ());
			return "";			
		}
	}
	
	public void registerChangeListener () {
		Watchdog.getInstance ().addListener (new WatchdogListener () {
			@Override
			public String getDescription () { return StringDecoder.decode (""); }

			@Override
			public void onCheck (boolean onDuty) {
				reloadIfModified ();
			}			
		});	
	}
	
	/**
	 * Sets the &lt;property&gt;=&lt;value&gt; in the file, adding a new line if necessary
	 */
	public boolean setProperty (String name, String value, boolean includeSystem) {
		Properties properties = new Properties ();
		// A missing file starts from empty properties, so the written file holds only this entry.
		// An unreadable file returns false before anything is written, which leaves it as it was.
		if (exists2 ()) try {
			InputStream in = new BufferedInputStream (new FileInputStream (file));
			properties.load (in);
			in.close ();
		} catch (Throwable th) {
			Logger2.log (40000, this, StringDecoder.decode ("") + th.getClass ().getName () + StringDecoder.decode ("") + th.getMessage ()); 
			return false;
		}
		properties.setProperty (name, value);
		if (includeSystem) System.setProperty (name, value);
		try {
			OutputStream out = new FileOutputStream (file);
			properties.store (out, StringDecoder.decode (""));
			out.close ();
			return true;
		} catch (Throwable th) {
			Logger2.log (40000, this, StringDecoder.decode ("") + th.getClass ().getName () + StringDecoder.decode ("") + th.getMessage ()); 
			return false;
		}
	}
}

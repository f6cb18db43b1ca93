/*
 * Keeps one shared list of local files opened in the desktop editor and, on a background thread
 * started by start3, checks them once a second and sends any changed file back through the
 * listener. openForEdit records each file's size and modification time in a WatchedEntry, writes
 * that state to a properties file beside it, opens the editor and registers the entry.
 * checkWatchedFiles compares the live size and time with the recorded values and saves the new
 * values only after a successful transfer. openForEdit and checkWatchedFiles are synchronized on
 * the one instance, so registration and scanning never interleave. cleanCache removes aged files
 * from the cache folder.
 */
package com.velronia.wefmanager.client;

import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class is a singleton.
 * It watches files opened for editing and hands them to the listener when they change.
 */
public class ConfigFileMonitor{
	
	/**
	 * Created lazily by getInstance; every caller shares this one monitor, its watch list and its
	 * listener.
	 */
	private static ConfigFileMonitor instance= null;

	/** Run the watch check loop when it is false, stop when it is true */
	private boolean stopped;
	/** Number of monitor loop ticks */
	private long tickCount= 0;
	/**
	 * Used both to report failures from openForEdit and to upload changed files from the monitor
	 * thread.
	 */
	private FileTransferListener errorHandler;

	/**
	 * Opens the file in its editor and starts watching it.
	 * Returns true if the file could be opened.
	 */
	public synchronized boolean openForEdit(File file, String folder, String name, String host){		
		try{
			// Entries are matched by folder, name and host (see WatchedEntry.equals), so reopening
			// the same remote file replaces the earlier entry instead of adding a second one.
			WatchedEntry e= new WatchedEntry();			
			
			e.folder= folder;
			e.name= name;
			e.host= host;
			// Passing true snapshots the file's current length and time before the editor opens,
			// so the first save in the editor shows up as a change; the state is also written to
			// the side file.
			e.save(file, true);			

			try{
				
				// Desktop.edit throws when the platform offers no edit action; the fallback opens
				// the file with its default handler instead.
				Desktop.getDesktop().edit(file);			
			}
			catch (Exception e1){ // edit not supported
				Desktop.getDesktop().open(file);
			}
			// Reached only when the editor launch did not throw, so a file that could not be
			// opened is never watched, although its side file was already written.
			registerEntry(e);
			if(file.getName().equals(StringDecoder.decode("")))
				printDebugState();
			return true;
		}
		catch (UnsupportedOperationException uoe){
			// Status code 2 reports an unsupported desktop action to the listener; code 3 below
			// reports an I/O failure.
			PerfLog.logAt(40000, this, StringDecoder.decode("") + file.getAbsolutePath()+ StringDecoder.decode("")+ uoe.getMessage());
			if(errorHandler!= null)
				errorHandler.notifyStatus(file, 2, uoe.getMessage());
			
			return false;
		}
		catch (IOException e){
			PerfLog.logAt(40000, this, StringDecoder.decode("") + file.getAbsolutePath()+ StringDecoder.decode("")+ e.getMessage());
			if(errorHandler!= null)
				errorHandler.notifyStatus(file, 3, e.getMessage());
			
			return false;
		}
	}
	
	/**
	 * Deletes the cached files older than a day, or all of them when deleteAll is set.
	 */
	public void cleanCache(boolean deleteAll){
		File cacheFolder= getCacheDir();
		if(!cacheFolder.exists())
			return;
		File[] files= cacheFolder.listFiles();
		for(int i=0; i< files.length; i++){
			// The cutoff is 24*60*60*1000 = 86,400,000 ms, so with deleteAll false a file last
			// modified 25 hours ago is deleted and one modified 23 hours ago is kept.
			if(deleteAll || files[i].lastModified()< (System.currentTimeMillis() - 24* 60* 60* 1000))
				files[i].delete();
		}
	}
	
	public File getCacheDir(){
		// The folder path is a system property value plus a suffix; the folder and any missing
		// parents are created on first use.
		File cacheDir= new File(System.getProperty(StringDecoder.decode("")) +  StringDecoder.decode(""));
		if(!cacheDir.exists())
			cacheDir.mkdirs();

		return cacheDir;
	}

	/**
	 * A null listener keeps whichever listener is already set, which lets the applet fetch the
	 * monitor without replacing it.
	 */
	public static ConfigFileMonitor getInstance(FileTransferListener fileTransferStatusListener){
		if(instance== null)
			instance= new ConfigFileMonitor();
		if(fileTransferStatusListener!= null)
			instance.errorHandler= fileTransferStatusListener;
			
		return instance;
	}
	
	/**
	 * Runs on the monitor thread once per tick; holding the lock keeps openForEdit from changing
	 * the list during the scan.
	 */
	private synchronized void checkWatchedFiles(){
		for(int i=0; i< watchedEntries.size(); i++){
			WatchedEntry w= watchedEntries.get(i);
			long lastModified= w.file.lastModified();
			long length= w.file.length();
			
			// A change is a different length or a modification time more than 1000 ms past the
			// recorded one; e.g. recorded 10,000 and live 10,800 with the same length is ignored,
			// while live 11,500 triggers a transfer.
			if(lastModified> w.lastModified+ 1000 || length!= w.length){
				try{
					// Gives the editor 4 s to finish writing before the file is sent; the lock
					// stays held meanwhile, so openForEdit blocks until the scan ends.
					Thread.sleep(4000);
				}
				catch (InterruptedException e){	}
				
				// The recorded values advance only on success; after a failed transfer they stay
				// old, so the same change is retried on the next tick.
				if(errorHandler.transfer(w.file, w.folder, w.name, w.host)){
					w.lastModified= lastModified;
					w.length= length;
					// Update status on disk
					w.save(w.file, false);
				}
				else
					PerfLog.logAt(40000, this, StringDecoder.decode("") + w.file.getName());
			}
		}
	}
	
	/**
	 * Shared between openForEdit and the monitor thread and only touched inside the synchronized
	 * methods or registerEntry, which they call.
	 */
	private List<WatchedEntry> watchedEntries= new ArrayList<WatchedEntry>();
	
	
	/**
	 * Private so instances come only from getInstance; no thread starts here, that is done by
	 * start3.
	 */
	private ConfigFileMonitor(){
		super();
		stopped= false;
	}

	private void printDebugState() {
		System.out.println(StringDecoder.decode("") + !stopped);
		System.out.println(StringDecoder.decode("") + tickCount);
		System.out.println(StringDecoder.decode("") + watchedEntries.size());		
	}

	/**
	 * Loop that checks every second whether a watched file has changed
	 */
	private void monitorLoop(){
		// Each pass sleeps 1000 ms, counts a tick, then tests the stop flag before scanning, so a
		// stop request takes effect after the current sleep or transfer.
		PerfLog.logAt(10000, this, StringDecoder.decode(""));		
		
		for(;;){
			try{ Thread.sleep(1000); }
			catch (InterruptedException e){	}
			tickCount++;
			if(stopped){
				PerfLog.logAt(20000, this, StringDecoder.decode(""));
				return;
			}
			checkWatchedFiles();
		}
	}

	/**
	 * Each call starts a new thread running monitorLoop; the lock on checkWatchedFiles keeps two
	 * such threads from scanning at the same time.
	 */
	private void startMonitor(){
		Runnable run= new Runnable(){
			public void run(){
				monitorLoop();
			}
		};
		Thread t= new Thread(run);
		t.start();
	}

	/**
	 * An equal entry is replaced in place, keeping its list position; only a new entry is logged
	 * and appended.
	 */
	private void registerEntry( WatchedEntry entry){
		for(int i=0; i< watchedEntries.size(); i++){
			if(watchedEntries.get(i).equals(entry)){
				watchedEntries.set(i, entry);
				return;
			}
		}
		PerfLog.logAt(20000, this, StringDecoder.decode("") + entry.host + StringDecoder.decode(""));
		watchedEntries.add(entry);
	}	
	
	// ------------------------ Class WatchedEntry ------------------------
	private static class WatchedEntry{
		/**
		 * Size and time last known to match the server copy; each tick compares them with the live
		 * file.
		 */
		long length=0;
		long lastModified=0;
		String folder;		
		String name;
		File file;
		String host;

		private File cacheFile(){
			// The side file path is the watched file's absolute path plus a suffix, so it lives in
			// the same folder as the file.
			return new File(this.file.getAbsolutePath()+ StringDecoder.decode(""));
		}

		/**
		 * When isContext is set, size, time and file are first taken from f.
		 */
		private void save( File f, boolean isContext){
			if(isContext){
				length= f.length();
				lastModified= f.lastModified();
				file= f;
			}
			// Properties.store writes only String values, so the numbers are turned into text
			// before being put.
			Properties p= new Properties();
			p.put("", length+ "");
			p.put("", lastModified+ "");
			p.put(StringDecoder.decode(""), folder);
			p.put("", name);
			p.put("", host);
			File cacheFile= cacheFile();
			try{
				FileOutputStream fos= new FileOutputStream(cacheFile);
				p.store(fos, "");
				fos.close();
			}
			catch (IOException e){
				PerfLog.logAt(40000, this, StringDecoder.decode("")+ cacheFile.getAbsolutePath()+ StringDecoder.decode("")+  e.getMessage());				
			}
		}

		/**
		 * Reverse of save: sets file first so cacheFile can find the side file, then reads the
		 * fields back; returns false when the side file is missing or unreadable, leaving the
		 * other fields unchanged.
		 */
		private boolean load( File f){
			this.file= f;
			File cacheFile= cacheFile();
			if(!cacheFile.exists())
				return false;
			try{
				FileInputStream fis= new FileInputStream(cacheFile);
				Properties p= new Properties();
				p.load(fis);
				length= Long.parseLong(p.getProperty("", ""));
				lastModified= Long.parseLong(p.getProperty("", ""));
				folder= p.getProperty(StringDecoder.decode(""));
				name= p.getProperty("");
				host= p.getProperty("");
				return true;
			}
			catch (IOException e){
				PerfLog.logAt(40000, this, StringDecoder.decode("")+ cacheFile.getAbsolutePath()+ StringDecoder.decode("")+ e.getMessage());
				return false;
			}
		}

		public boolean equals(Object obj){
			if(obj instanceof WatchedEntry){
				WatchedEntry e= (WatchedEntry)obj;
				// Equality compares the concatenation of folder, name and host, so folder "a" with
				// name "bc" matches folder "ab" with name "c" when the hosts match; file and size
				// play no part.
				String s1= folder+ name+ host;
				String s2= e.folder+ e.name+ e.host;
				return s1.equals(s2);
			}
			return false;
		}
	}	
	// ------------------------ Class WatchedEntry Ends ------------------------



	/**
	 * Starts the background thread that watches the opened files.
	 */
	public void start3(){
		startMonitor();
	}


}

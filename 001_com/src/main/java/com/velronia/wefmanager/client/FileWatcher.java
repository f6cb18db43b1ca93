/*
 * Tracks files opened in the desktop's editor and, on a background thread that wakes once a
 * second, checks whether each one has changed, asking the callback to verify every change.
 * watchFile records the file's size, modification time and three caller strings in a FileState,
 * writes them to a sidecar properties file next to the file, opens the file and then registers the
 * state. getInstance hands out one shared instance and swaps in the callback when one is given;
 * start3 launches the polling thread. The watched list is shared by callers and the poller, and
 * synchronizing watchFile and checkFiles on the instance guards it.
 */
package com.velronia.wefmanager.client;

import com.velronia.core.log.Logger2;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import unnamed.StringDecoder;

/**
 * When a files is viewed, this class detects if it has been modified and when modified notifies the handler.
 * 
 */
public class FileWatcher {

	private FileCallback handler;
	private List<FileState> watchedFiles;
	private long tickCount = 0;
	private static FileWatcher instance = null;
	private boolean stopped;

	/**
	 * Returns true once the file is opened and registered. On failure it logs, reports code 2 for
	 * an unsupported desktop action or 3 for an I/O error to the handler, and returns false. The
	 * sidecar file is written before opening, so it exists even when opening fails.
	 */
	public synchronized boolean watchFile( File file, String viewId, String fileListLabel, String selection ){

		try {
			FileState fs = new FileState();
			fs.text1 = viewId;
			fs.text2 = fileListLabel;
			fs.text3 = selection;
			fs.save( file, true );
			
			try{
				// Any exception from edit falls back to open; failures from open reach the outer
				// catches.
				Desktop.getDesktop().edit(file);
			}catch( Exception e ){
				Desktop.getDesktop().open(file);
			}
			
			// Registration comes only after opening succeeds, so a file that could not be opened
			// is never polled.
			registerWatch( fs );

			// A file whose name matches a fixed decoded name also prints the watcher's status to
			// standard output.
			if( file.getName().equals(StringDecoder.decode("")))
				printStatus();
			
			return true;

		}catch( UnsupportedOperationException e1 ){
			Logger2.log( 40000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("") + e1.getMessage() );
			if( handler != null )
				handler.onFileEvent(file, 2, e1.getMessage() );

		}catch( IOException e1 ){
			Logger2.log( 40000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("") + e1.getMessage() );
			if( handler != null )
				handler.onFileEvent(file, 3, e1.getMessage());
		} 
		return false;
	}

	public void start3(){
		startThread();
	}
	
	private void startThread() {
		
		Runnable o = new Runnable(){

			@Override
			public void run() {
				monitorLoop();			}
		};
		Thread t = new Thread( o );
		t.start(); 			

	}
	
	/**
	 * Interruptions are swallowed, so only the stopped flag ends the loop; the flag is checked
	 * after each one-second sleep, before the files are polled.
	 */
	private void monitorLoop() {

		Logger2.log( 10000, this, StringDecoder.decode("") );
		while(true){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {	}

			tickCount++;

			if( stopped){
				Logger2.log( 20000, this, StringDecoder.decode("") );
				break; // while(true)
			}
			checkFiles();
		}
	}
	
	/**
	 * A change means the modification time is more than one second past the recorded one, or the
	 * length differs. With 10000 recorded, 10800 alone is ignored, while 11500 counts. The
	 * four-second wait holds the instance lock, which blocks watchFile meanwhile. Only an accepted
	 * change updates the stored time and length, so a rejected one is detected and verified again
	 * on the next tick.
	 */
	private synchronized void checkFiles(){

		for( int i=0; i<watchedFiles.size(); i++ ){
			FileState fs = watchedFiles.get(i);
			File file = fs.watched;

			long lastModified = file.lastModified();
			long length = file.length();
			
			if( lastModified > (fs.lastModified + 1000L) || length != fs.length ){
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {}
				
				if( handler.verifyFile( fs.watched, fs.text1, fs.text2, fs.text3 ) ){
					fs.lastModified = lastModified;
					fs.length = length;
					fs.save( file, false);
				}
				else{
					Logger2.log( 40000, this, StringDecoder.decode("") + fs.watched.getName() );
				}
			}
		}
	}

	/**
	 * Passing null keeps the current handler, so callers can fetch the instance without replacing
	 * the callback.
	 */
	public static FileWatcher getInstance( FileCallback handler ){
		if( instance == null )
			instance = new FileWatcher();
		if( handler != null )
			instance.handler = handler;

		return instance;
	}
	
	private FileWatcher(){
		watchedFiles = new ArrayList<FileState>();
		this.stopped = false;
	}

	private void printStatus(){
		System.out.println( StringDecoder.decode("") + !stopped );
		System.out.println( StringDecoder.decode("") + tickCount );
		System.out.println( StringDecoder.decode("") + watchedFiles.size() );
	}

	/**
	 * Adds the file state to the watched list, replacing an entry equal to it.
	 */
	private void registerWatch( FileState fs ){
		// Matching uses equals, which compares only the three caller strings. A match is replaced
		// in place and keeps its list position; only new entries are logged.
		for( int i=0; i<watchedFiles.size(); i++ ){
			FileState fs2 = watchedFiles.get(i);
			if( fs2.equals( fs) ){
				watchedFiles.set(i, fs);
				return;
			}
		}
		Logger2.log( 20000, this, StringDecoder.decode("") + fs.text3 + StringDecoder.decode("") );
		watchedFiles.add(fs);
	}

	/**
	 * Returns the data directory, creating it when missing.
	 */
	public File getDataDir(){
		File f = new File( System.getProperty(StringDecoder.decode("")) + StringDecoder.decode("") );
		if( !f.exists() )
			f.mkdirs();
		return f;
	}
	
	/**
	 * With all set, every entry in the data directory is deleted; otherwise only entries last
	 * modified more than 86,400,000 ms (24 hours) ago are deleted.
	 */
	public void purgeTempFiles( boolean all ){
		File f = getDataDir();
		if( !f.exists() )
			return;
		File files[] = f.listFiles();
		for( int i=0; i<files.length; i++ ){
			// Last modified more than a day ago, purge it
			if( all || files[i].lastModified() < System.currentTimeMillis() - 1000L * 3600L * 24L )
				files[i].delete();
		}
	}
	
	/** 
	 * Saves what files has been checked for modifications and how long the file was when 
	 * last checked.
	 * 
	 */
	static class FileState{
		File watched;		// Original source file
		long length=0;;
		long lastModified=0;
		String text1;
		String text2;
		String text3;
		
		/**
		 * Only the first call snapshots length and time and sets watched; later calls persist
		 * whatever checkFiles stored. Properties is a Hashtable and rejects null values, so all
		 * three strings must be non-null.
		 */
		private void save( File file, boolean firstTime ){
			if( firstTime ){
				length = file.length();
				lastModified = file.lastModified();
				this.watched = file;
			}

			Properties props = new Properties();
			props.put("", length + "");
			props.put("", lastModified + "");
			props.put(StringDecoder.decode(""), text1);
			props.put("", text2 );
			props.put("", text3);

			File f = stateFile();
			try {
				FileOutputStream fos = new FileOutputStream( f );
				props.store(fos, "" );
				fos.close();

			} catch (IOException e) {
				Logger2.log( 40000, this, StringDecoder.decode("") + f.getAbsolutePath() + StringDecoder.decode("") + e.getMessage() );
			}

		}
		
		/**
		 * The sidecar path is the watched file's absolute path with a decoded suffix appended, so
		 * watched must be set first.
		 */
		private File stateFile(){
			return new File( watched.getAbsolutePath() + StringDecoder.decode("") );
		}
		
		/**
		 * The three strings are concatenated before comparing, so ("ab","c","d") equals
		 * ("a","bc","d"), and null fields concatenate as "null".
		 */
		@Override
		public boolean equals(Object obj) {
			if( obj instanceof FileState ){
				FileState fs = (FileState)obj;
				String s1 = text1 + text2 + text3;
				String s2 = fs.text1 + fs.text2 + fs.text3;
				return s1.equals(s2);
			}
			return false;
		}
		
		/**
		 * Returns false when the sidecar is missing or cannot be read; a malformed number throws
		 * NumberFormatException out of this method.
		 */
		private boolean load( File f ){
			this.watched = f;
			File sFile = stateFile();
			if( !sFile.exists() )
				return false;
			
			FileInputStream fis;
			try {
				fis = new FileInputStream( sFile );
				Properties props = new Properties();
				props.load(fis);
				
				length = Long.parseLong(props.getProperty("", ""));
				lastModified = Long.parseLong(props.getProperty("", ""));
				this.text1 = props.getProperty(StringDecoder.decode(""));
				this.text2 = props.getProperty("");
				this.text3 = props.getProperty("");
				
				return true;
				
			} catch (IOException e) {
				Logger2.log( 40000, this, StringDecoder.decode("") + sFile.getAbsolutePath() + StringDecoder.decode("") + e.getMessage() );
				return false;
			}
		}
	}
}

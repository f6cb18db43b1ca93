package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import unnamed.StringDecoder;

public class TempFileManager  {

	// ***********************************************************************************
	//
	//	Instance Members 
	//
	// ***********************************************************************************
	
	private String prefix = "";
	private int id;

	private static final String EMPTY = "";

	private String suffix = null;
	
	private static TempFileManager instance = null;
	
	// ***********************************************************************************
	//
	//	Constructors
	//
	// ***********************************************************************************

	private TempFileManager() {
		
	}


	
	// ***********************************************************************************
	//
	//	Public Methods
	//
	// ***********************************************************************************

	/**
	 * @return the temp directory
	 */
	public String getTempDir() {
		return System.getProperty(StringDecoder.m(""));
	}
	
	/**
	 * @return a new file name in the temp directory; the file is not created
	 */
	public File newUniqueFile() {
		return new File(getTempDir(), namePrefix() + FileUtils.randomString(5) + EMPTY + System.currentTimeMillis() + StringDecoder.m(""));
	}
	
	/**
	 * @return the name prefix of files created by this instance
	 */
	private String namePrefix() {
		return prefix + EMPTY + id + EMPTY;
	}

	public String getPrefix() {
		return prefix;
	}



	
	/**
	 * @return a newly created directory in the temp directory
	 */
	public File createTempDirectory() {
		File d = new File(getTempDir(), FileUtils.randomString(5) + EMPTY + System.currentTimeMillis());
		d.mkdirs();
		return d;
	}

	/**
	 * @return the total space the volume in which the temp directory is.
	 */
	public long getTotalSpace2() {
		return new File(getTempDir()).getTotalSpace();
	}

	
	/**
	 * @param name
	 * @param deleteOnExit
	 * @return
	 */
	public File newNamedFile(String name, boolean deleteOnExit) {		
		File f = new File(getTempDir(), namePrefix() + name);
		if (deleteOnExit) {
			f.deleteOnExit();
		}
		return f;
	}

	/**
	 * @param name
	 * @param deleteOnExit
	 * @param suffix
	 * @return the created file, or null if it cannot be created
	 */
	public File createTempFile(String name, boolean deleteOnExit, String suffix) {
		File f = null;
		
		try {
			if (name == null) {
				f = File.createTempFile(namePrefix(), suffix);
			} else {
				f = File.createTempFile(namePrefix() + name, suffix);
			}
			
		} catch (IOException e) {
			Logger2.log(40000, this,  StringDecoder.m("") + e.getMessage() + StringDecoder.m("") + System.getProperty(StringDecoder.m("")));
			return null;
		}
		Logger2.log(10000, EMPTY, f.getAbsolutePath());
		if (deleteOnExit) {
			f.deleteOnExit();
		}
		return f;

	}


	/**
	 * 
	 * @param timeLimitMilis Delete files created by other instances if they are older than the specified timelimit.
	 * In other words, delete all files, except for files created by this instance.
	 */
	private void deleteOldFiles(final long timeLimitMilis){
		long startTime = System.currentTimeMillis();
		File tmpDir = new File(getTempDir());
		FilenameFilter onlyTmpExceptThis = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name == null) {
					return false;
				}
				if (name.startsWith(prefix) && !name.startsWith(namePrefix()) ) {
					return true;
				}
				return false;
				
			}};
		// list all files in temp directory that have a different prefix from this one
		File files[] = tmpDir.listFiles(onlyTmpExceptThis);
		if(files == null){
			return;
		}
		int c = 0;
		int nDeleted = 0;
		int nFailedToDelete = 0;
		final long oldFileTimeStamp = System.currentTimeMillis() - timeLimitMilis;

		for (c = 0; c < files.length; c++) {
			if(files[c].lastModified() < oldFileTimeStamp){
				if(files[c].delete()){
					nDeleted++;
				}else{
					nFailedToDelete++;
				}
			}
		}
		long duration = System.currentTimeMillis() - startTime;
		Logger2.log(10000, this,  StringDecoder.m("") + tmpDir.getAbsolutePath() +  StringDecoder.m("") + FileUtils.formatDuration(duration) + StringDecoder.m("") + nDeleted + StringDecoder.m("") + nFailedToDelete);
		
	}

	/**
	 * Starts a new thread that delete all temp files that <b>are not created in this instance</b> and are older than <code>timeLimitMilis</code>.
	 * @param timeLimitMilis
	 */
	public void scheduleCleanup(final long timeLimitMilis){
		Runnable r = new Runnable(){
			@Override
			public void run() {
				deleteOldFiles(timeLimitMilis);
			}};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * @return a new temp file without a name, deleted on exit
	 */
	public File newFile() {
		return newFile(null, true);
	}

	/**
	 * @return the singleton instance
	 */
	static public TempFileManager getInstance() {
		if (instance == null) {
			instance= new TempFileManager();
		}
		return instance;
	}

	/**
	 * @param prefix
	 * @param id a random id is used if it is not positive
	 */
	public void configure(final String prefix, int id) {
		File tmpDir = new File(getTempDir());
		if (!tmpDir.exists() && !tmpDir.mkdirs()) {
			System.out.println(StringDecoder.m("") + tmpDir);
		}
		
		this.prefix = prefix;
	
		if (id > 0) {
			this.id = id;
		} else {
			this.id = FileUtils.randomInt(1000000,9999999);
		}
	}

	/**
	 * @param name
	 * @param deleteOnExit
	 * @return
	 */
	public File newFile(String name, boolean deleteOnExit) {
		return createTempFile(name, deleteOnExit, suffix);
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @param name
	 * @return 
	 */
	public File newFile(String name) {
		return newFile(name, true);
	}

	public int getId() {
		return id;
	}

	/**
	 * @param suffix the suffix to set
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}


	/**
	 * @return the freespace in the volume in which the temp directory is.
	 */
	public long getFreeSpace2() {
		return new File(getTempDir()).getFreeSpace();
	}


	/**
	 * @param root
	 * @return a new file name in the given directory, or beside the given file
	 */
	public File newFileIn(File root) {
		String str = FileUtils.randomString(8);
		if (root.isFile()) {
			return new File(root.getParentFile(), str + StringDecoder.m(""));
		} else {
			return new File(root, str + StringDecoder.m(""));
		}
	}

}

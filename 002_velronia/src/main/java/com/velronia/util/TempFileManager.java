package com.velronia.util;

import com.velronia.perflog.PerfLog;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import unnamed.StringDecoder;

/**
 * Class manages temporary files.
 */
public class TempFileManager {

	private static TempFileManager instance;
	
	
	/**
	 * Prefix for all files within a single user session.
	 */
	private int sessionId;
	private String fileSuffix;
	private static final String emptyKey = "";

	/**
	 * Prefix that is used to mark the temp files created by application. All file names will
	 * begin with this string followed by session id. When a file is being hunted 
	 * then this is the portion that is used to limit down the list.
	 */
	private String prefix = emptyKey;

	private TempFileManager()
	{
		fileSuffix = null;
	}

	public static TempFileManager getInstance()
	{
		if (instance == null) {
			instance = new TempFileManager();
		}
		return instance;
	}

	private String getFilePrefix() {
		return prefix + emptyKey + sessionId + emptyKey;
	}
	/**
	 * Create a new file that does not yet exist.  However, it uses names
	 * within the registered area of this manager.
	 *
	 */
	public File createNamedFile(String extension, boolean addDeleteThread)
	{
		File newFile = new File(getTempDirectory(), getFilePrefix() + extension);
		if (addDeleteThread) {
			newFile.deleteOnExit();
		}
		return newFile;
	}
	
	/**
	 * Create a temporary file and return it as File object. Configure it to 
	 * be removed on "exit" if the remove flag is turned to true.
	 * 
	 * @param extension text that is appended to the file name prefix, may be null
	 * 
	 * @param removeOnExit If true then the deleteOnExit functionality is 
	 * invoked for this file
	 * 
	 * @return a File object for the temp file, or null if it cannot be created
	 */
	public File createTempFile(String extension, boolean removeOnExit) {
		return createTempFileWithSuffix(extension, removeOnExit, fileSuffix);
	}

    /**
     * Create a temporary file and return it as File object. Configure it to 
     * be removed on "exit" if the remove flag is turned to true.
     * 
     * @param extension text that is appended to the file name prefix, may be null
     * 
     * @param removeOnExit If true then the deleteOnExit functionality is 
     * invoked for this file
     * 
     * @param suffix the suffix of the file name
     * 
     * @return a File object for the temp file, or null if it cannot be created
     */
    public File createTempFileWithSuffix(String extension, boolean removeOnExit, String suffix) {
        File tmpDummyFile = null;

        try {
            if (extension == null) {
                tmpDummyFile = File.createTempFile(getFilePrefix(), suffix);
            } else {
                tmpDummyFile = File.createTempFile(getFilePrefix() + extension, suffix);
            }
        } catch (IOException ioe3) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ioe3.getMessage() + StringDecoder.decode("")
                    + System.getProperty(StringDecoder.decode("")));
            return null;
        }
        PerfLog.logAt(10000, "", tmpDummyFile.getAbsolutePath());

        if (removeOnExit) {
            tmpDummyFile.deleteOnExit();
        }
        return tmpDummyFile;
    }

	public File createUniqueTempFile()
	{
		return createTempFile(null, true);
	}
	
	public long getFreeSpace2()
	{
		File file = new File(getTempDirectory());
		return file.getFreeSpace();
	}

	public File newUniqueFile()
	{
		String fileName = getFilePrefix() +
			FileUtils2.randomString(5) + emptyKey + 
			System.currentTimeMillis() + 
			StringDecoder.decode("");
		File file = new File(getTempDirectory(), fileName);
		return file;
	}
	
	public void setFileSuffix(String extension)
	{
		fileSuffix = extension;
	}

	/**
	 * Delete all the old files in temp
	 * 
	 * @param deleteThreshold all files with a timestamp older than the 
	 * specified value in millisecond will be deleted. 
	 */
	private void deleteOldFiles(long deleteThreshold)
	{
		long startTime = System.currentTimeMillis();
		File tempDir = new File(getTempDirectory());
		File[] fileList;
		if((fileList = tempDir.listFiles(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name == null) {
							return false;
						} else if (name.startsWith(prefix) && !name.startsWith(getFilePrefix())) {
							return true;
						} else {
							return false;
						}
					} // accept
				})) ==  null) {
			return;
		}
		int count = 0;
		int deleteFailures = 0;
		long timeDiff = System.currentTimeMillis() - deleteThreshold;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].lastModified() < timeDiff) {
				if (fileList[i].delete()) {
					count++;
				} else {
					deleteFailures++;
				}
			}
		} // for
		
		long duration = System.currentTimeMillis() - startTime;
		PerfLog.logAt(10000, this, StringDecoder.decode("") + tempDir.getAbsolutePath() + StringDecoder.decode("") + 
			FileUtils2.formatDuration(duration) + StringDecoder.decode("") + count + StringDecoder.decode("") + deleteFailures);
	}
	
	public File createUniqueDirectory() {
		File file = new File(getTempDirectory(),  
				FileUtils2.randomString(5) +  emptyKey +  System.currentTimeMillis());
		file.mkdirs();
		return file;
	}

	public long getTotalSpace2() {
		File file = new File(getTempDirectory());
		return file.getTotalSpace();
	}

	public int getSessionId() {
		return sessionId;
	}

	public File createTempFileNamed(String prefix) {
		return createTempFile(prefix, true);
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * Delete all the old files in the temp directory if the files were last 
	 * modified before the delete treshhold.  This is executed as an 
	 * asynchronous process.
	 */
	public void deleteOldFilesAsync(final long deleteTreshhold) {
		Runnable newRun = new Runnable() {
			public void run() {
				deleteOldFiles(deleteTreshhold);
			}
		};
		Thread newThread = new Thread(newRun);
		newThread.start();
	}

	/**
	 * Method that performs initializes certain variables that are eventually used to 
	 * identify the temp files that are created. The id is a unique id of the 
	 * user/session.
	 */
	public void initialize(String prefix, int sessionId) {
		File tempDirectory = new File(this.getTempDirectory());

		// Make sure that the temporary directory does exists. If not, then
		// create one
		if (!tempDirectory.exists()) {
			if (!tempDirectory.mkdirs()) {
				System.out.println(StringDecoder.decode("") + tempDirectory);
			}
		}

		this.prefix = prefix;
    	// If a session id has been supplied, then use it else use a random one
    	if (sessionId > 0) {
    		this.sessionId = sessionId;
    	} else {
    		this.sessionId = FileUtils2.randomInt(1000000, 9999999);
    	}
	}
	
	/**
	 * Method returns a file whose name has been picked randomly.
	 * 
	 * @param file A file or a folder located within the temp directory
	 * 
	 * @return a sibling of the value that was passed if it is a file, otherwise a child of it.
	 */
	public File resolveRandomChild(File file) {
		String temp = FileUtils2.randomString(8);
		if (file.isFile()) {
			return (new File(file.getParentFile(), temp + StringDecoder.decode(""))); 
		} else {
			return (new File(file, temp + StringDecoder.decode("")));
		}
	}

	/**
	 * Return the top level directory of where the files are stored, as given
	 * by a system property.
	 * 
	 * @return the top level directory of where the files are stored.
	 */
	public String getTempDirectory() {
		return System.getProperty(StringDecoder.decode(""));
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public String getTempDir() {
		return getTempDirectory();
	}

	public File createTempFile(String name, boolean deleteOnExit, String suffix) {
		return createTempFileWithSuffix(name, deleteOnExit, suffix);
	}

	public File newFile(String name, boolean deleteOnExit) {
		return createTempFile(name, deleteOnExit);
	}

	public File newTempFile() {
		return createUniqueTempFile();
	}

	/** a new temporary file with the given extension, removed when the program ends */
	public File newFile(String extension) {
		return createTempFileNamed(extension);
	}
}

package com.velronia.wefmanager.recycle;

import com.velronia.archive2.FileArchiver;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import unnamed.StringDecoder;

public class RecycleBinEntry implements Serializable,  Comparable<RecycleBinEntry> {

	///
	// Do not change the name of the instance variables so that de-serialization process can work
	///
	private static final long serialVersionUID = 6237076506916922209L;
	protected boolean folder;
	protected String originalPath;
	protected long storedSize; // Size is stored only at the time when a file is archived or when an existing archived file is to be restored.
	protected long originalSize;
	protected long deletionTime;
	protected String recycledPath;
	protected String userId;
	protected String userName;
	protected String folderName; // only used if this refer to a folder that has been archived

	static final String PATH_PREFIX = "";
	static final String KEY_SEPARATOR = "";
	static final String IS_FOLDER_KEY = "X-IsFolder";
	static final String FOLDER_NAME_KEY = "X-FolderName";
	public static final String DEFAULT_VALUE = "";
	
	/**
	 * <p>Builds the key of this entry from the deletion time and the hash codes of 
	 * the user id, the parent folder path and the name of the archived item. 
	 * Used by equals and hashCode.</p>
	 */
	public String getKey(){
		File f = new File(originalPath);
		
		int nameCode = f.getName().hashCode();
		int pathCode = f.getParentFile() == null? 0:f.getParentFile().getAbsolutePath().hashCode();
		int userCode = userId == null?0:userId.hashCode();
		return new StringBuilder().append(deletionTime) .append(StringDecoder.decode("")) 
						   				   .append(userCode).append(StringDecoder.decode(""))
								   		   .append(pathCode).append(StringDecoder.decode("")) 
								   		   .append(nameCode).toString();
	}

	
	/**
	 * Creates an entry from an archived file in the recycle bin.
	 */
	public RecycleBinEntry(File aArchivedFile) throws ErrorCodeException{

		if (!aArchivedFile.exists()){
			throw new ErrorCodeException(new StringBuilder(StringDecoder.decode("")).append(aArchivedFile.getAbsolutePath()).toString());
		}
		recycledPath = aArchivedFile.getAbsolutePath();
		storedSize = aArchivedFile.length();
		  
		FileArchiver fa = new FileArchiver(); 
		Map<String, String> headers = fa.readMetadata(aArchivedFile);

		originalPath = decode(headers.get("X-FullPath"));
		userName = headers.get("");
		userId = headers.get("");
		folder = headers.get(IS_FOLDER_KEY)!=null && headers.get(IS_FOLDER_KEY).equalsIgnoreCase(StringDecoder.decode(""));
		deletionTime = fa.getTimestamp(); 
		originalSize = FileUtils2.parseLong(headers.get("X-OriginalSize"), -1);
		
		if (folder) {
			folderName = decode(headers.get(FOLDER_NAME_KEY));
		}
	}
	
	
	/**
	 * Creates an entry for a live file or folder.
	 */
	public RecycleBinEntry(File aLiveFile, String aUserName, String aUserId, boolean aIsFolder, String aFolderName){
		originalPath = aLiveFile.getAbsolutePath();
		userName = aUserName;
		userId = aUserId;
		folder = aIsFolder;
		originalSize = aLiveFile.length();
		if (aIsFolder) {
			folderName = aFolderName;
		}
		deletionTime = System.currentTimeMillis();
	}
	
	///
	// Utility to encode and decode path fields
	//
	protected String encode(String aPath){
		return new String(Base64Files.encode(aPath.getBytes(StandardCharsets.UTF_8)));
	}
	protected String decode(String aByte64PAth){
		return new String(Base64Files.decode(aByte64PAth.toCharArray()), StandardCharsets.UTF_8);
	}

	
	public long getOriginalSize() {
		return originalSize;
	}
	/**
	 * Two entries are equal when their keys are equal.
	 */
	@Override
	public boolean equals(Object aAnotherEntry){
		if (aAnotherEntry instanceof RecycleBinEntry){
			return getKey().equals(((RecycleBinEntry)aAnotherEntry).getKey());
		}else {
			return false;
		}
	}
	
	public String getRecycledPath() {
		return recycledPath;
	}
	
	//
	// Standard utilities
	public boolean isFolder() {
		return folder;
	}

	@Override
	public int hashCode(){
		return getKey().hashCode();
	}
	
	public long getDeletionTime() {
		return deletionTime;
	}
	public String getFolderName() {
		return folderName;
	}
	public String getOriginalPath() {
		return originalPath;
	}
	
	public String getUserId() {
		return userId;
	}
	public String getUserName(){
		return userName;
	}
	
	
	@Override
	public int compareTo(RecycleBinEntry aAnotherEntry) {
		return Long.compare(deletionTime, aAnotherEntry.deletionTime);		
	}

	
	/**
	 * Returns true if the item has exceeded its retension period. 
	 * Retension period is not persisted. It's read from the server settings.
	 */
	public boolean isExpired() {
		long maxRetensionPeriodMillSecs = ServerSettings.getInstance().getInt("recycleBinRetentionDays", 7) * 24L * 60 *60 *1000;
		long deletionDateThreshold = System.currentTimeMillis() - maxRetensionPeriodMillSecs;
		return deletionTime < deletionDateThreshold;
	}
	
	/**
	 * Deletes the backing file from the archive.
	 */
	public boolean deletePermanently() {
		File f = new File(recycledPath);
		PerfLog.logAt(20000, this, new StringBuilder(StringDecoder.decode("")).append(recycledPath).append(StringDecoder.decode("")).toString());
		return f.delete();
	}
	
	/**
	 * Archives the original file into the recycle bin folder, optionally deleting the original.
	 */
	OperationResult moveToRecycleBin(boolean aDeleteOriginal){
		
		FileArchiver fa = new FileArchiver();
		fa.setTimestamp(deletionTime);

			File recycleBinDir = RecycleBinManager.getRecycleBinDir();
			File originalFile = new File(originalPath);
			
			File recycleBackingFile = new File (recycleBinDir, fa.getContentType(originalFile));			
			recycledPath = recycleBackingFile.getAbsolutePath();
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("", userName);
			headers.put("", userId);
			headers.put(IS_FOLDER_KEY, new StringBuilder().append(folder).toString());
			if (folder) {
				headers.put(FOLDER_NAME_KEY, new String(Base64Files.encode(folderName.getBytes(StandardCharsets.UTF_8))));
			}		
				
			try {
				fa.writeCompressed(originalFile, headers, recycleBackingFile, ServerSettings.getInstance().isUnset("recycleBinCompression"));
				if (aDeleteOriginal && !originalFile.delete()) {
					recycleBackingFile.delete();
					return new OperationResult(new StringBuilder(StringDecoder.decode("")).append(originalFile.getAbsolutePath()).append(StringDecoder.decode("")).toString());
				}else {
					storedSize = recycleBackingFile.length();
					return new OperationResult();
				}
			} catch (ErrorCodeException aEx) {
				return new OperationResult(new StringBuilder(StringDecoder.decode("")).append(aEx.getMessage()).toString());
			}
	}
	
	
	public OperationResult restore () {
		
		// Restore the file if the backing file still exists in the recycle bin
		if (recycledPath==null || recycledPath.isEmpty()){
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return new OperationResult(StringDecoder.decode(""));
		}
		File recycledFile = new File(recycledPath);
		if (!recycledFile.exists()) {
			return new OperationResult(new StringBuilder(StringDecoder.decode("")).append(recycledPath).append(StringDecoder.decode("")).toString());
		}
		
		return restoreFromFile(recycledFile);
	}
	
	/*
	 * Restores the item from an archived file, then deletes the archived file.
	 */
	public OperationResult restoreFromFile(File aArchivedFile) {
		FileArchiver fa = new FileArchiver();
		try {
			Map<String, String> headers = fa.readHeaders(aArchivedFile);
			if (headers == null) {
				PerfLog.logAt(40000, this, StringDecoder.decode("")); 
			}else {
				
				if (headers.get(IS_FOLDER_KEY)!=null &&(headers.get(IS_FOLDER_KEY).equals(StringDecoder.decode("")))){

					//
					// Undelete the folder. Read folder name. Then extract the archive.
					//
					String dirName = new String(Base64Files.decode(headers.get(FOLDER_NAME_KEY).toCharArray()), StandardCharsets.UTF_8);
					String originalFullPath = new String(Base64Files.decode(headers.get("X-FullPath").toCharArray()), StandardCharsets.UTF_8);
					File originalFileFullPath = new File(originalFullPath);
					if (!originalFileFullPath.exists()) {
						return new OperationResult(new StringBuilder(StringDecoder.decode("")).append(originalFileFullPath.getAbsolutePath()).append(StringDecoder.decode("")).toString());
					}
					
					File newDir = new File(originalFileFullPath.getParentFile(), dirName);
					File restoredDirPath = newDir;
					newDir.mkdirs();
					if (!newDir.exists()) {
						return new OperationResult(new StringBuilder(StringDecoder.decode("")).append(restoredDirPath.getAbsolutePath()).append(StringDecoder.decode("")).toString());
					}
					ZipArchive.extractZip(originalFullPath, restoredDirPath.getAbsolutePath());
					
					// delete the file left at originalFullPath 
					new File(originalFullPath).delete();
					
				}
				aArchivedFile.delete();
			}
		} catch (ErrorCodeException aEx) {
			PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(aEx.getMessage()).toString());
			return new OperationResult(aEx.getMessage());
		}
		return new OperationResult();
	}

}

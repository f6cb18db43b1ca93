package com.velronia.wefmanager.cache;

import com.calnodor.TextEscaper;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.actions.TwoFactorMethod;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.resources.AccessRule;
import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.util.BitFlags;
import com.velronia.util.FlaggedEntry;
import com.velronia.util.FileStats;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.support.AlertMailer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class CacheFolder implements Comparable<CacheFolder>{
	public static final int KIND_FILE = 1;

	public static final int KIND_FOLDER = 1;
	public static final int KIND_LINK = 2;
	public static final int KIND_NONE = 0;

	private boolean active;
	private String directory;
	private String filePath;

	/**
	 * The last computed size of this folder; -2 until computed, -1 when the file size is not positive.
	 */
	private long cachedSize = -2;
	private String name;
	private String description;
	private String alias;
	private int position = 0;
	private int kind;

	/** If (greater than 0) then this folder should have files older than this number of days removed */
	private int retentionDays;

	private boolean selected;
	private boolean stale;

	/** The folder settings the user form saves with the user (kept by {@link UserDirectory#addOrUpdate}). */
	private String quota;
	private boolean renewable;
	private boolean published;
	/**
	 * The access grants of this folder.
	 */
	private List<FolderGrant> entries = new ArrayList<FolderGrant>();

	public CacheFolder() {
	}


	/**
	 * Refresh the size of this cache item in a separate thread
	 */
	public void refreshAsync() {
		final Runnable r = new Runnable() {
			public void run() {
				computeSize();
			}
		};
		new Thread(r).start();
	}

	/**
	 * Get last access
	 */
	public long getCacheSize() {
		long lastAccess = UserFlagRegistry.getInstance().getTimestamp(name);
		return lastAccess;
	}
	/**
	 * Either {@value #KIND_FILE} or {@value #KIND_FOLDER} or {@value #KIND_LINK}
	 */
	public int getKind() {
		return kind;
	}
	//======================================================= APPEARENCE METHODS ==========================================

	/**
	 * Returns the cached size for display.
	 * @param mode If (true) then the cached size is shown together with the file size.
	 */
	public String toDisplayString(boolean mode) {
		long maxSize = getFileSize();

		if (mode) {
			if (cachedSize == -1 || maxSize == -1) {
				return StringDecoder.decode(""); //$NON-NLS-1$
			}

			if (cachedSize == -2) {
				return StringDecoder.decode(""); //$NON-NLS-1$
			}			

			return StringDecoder.decode("") + FileUtils2.toSizeString(cachedSize) + "" + FileUtils2.toSizeString(maxSize);//$NON-NLS-1$ //$NON-NLS-2$
		}

		// If either size is unknown (-1) there is no size to report
		if (cachedSize == -1 || maxSize == -1) {
			return StringDecoder.decode(""); //$NON-NLS-1$
		}

		// The size has not been computed yet
		if (cachedSize == -2) {
			return StringDecoder.decode(""); //$NON-NLS-1$
		}

		if (cachedSize > maxSize) {
			return   StringDecoder.decode("") + FileUtils2.toSizeString(cachedSize) + StringDecoder.decode(""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return FileUtils2.toSizeString(cachedSize);
	}

	/**
	 * @return the cachedSize
	 */
	public long getCachedSize() {
		// If the file size is unknown (-1) there is no size to report
		if(getFileSize() == -1){
			return -1;

		}
		return cachedSize;
	}

	/** 
	 * @return File Path
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param string the directory to set
	 */
	public void setDirectory(String string) {
		this.directory = string;
	}

	/**
	 * Returns the description if one is set, otherwise a text depending on the kind.
	 * @return the displayName
	 */
	public String getDisplayName() {
		if(description != null && description.length() > 0){
			return description;

		} 

		if (name == null) {
			return "";
		}
		if(kind == KIND_LINK){
			return StringDecoder.decode(""); //$NON-NLS-1$

		} else {			
			return ""; //$NON-NLS-1$
		}
	}
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
	/**
	 * Return 0 when there is no status, -1 while pending, otherwise 1
	 */
	public int getStateCode(){
		CacheStatus status = getStatus(); 
		
		if (status == CacheStatus.NONE) {
			return 0;
		}

		if (status == CacheStatus.PENDING) {
			return -1;
		}

		return 1;		
	}
	
	
	/**
	 * Recomputes the cached size of this folder.
	 */
	public synchronized void computeSize() {
		// Nothing to compute when the file size is not positive
		long maxSize = getFileSize();
		if (maxSize <= 0) {
			cachedSize = -1;
			return;			
		}
		
		// Else compute the cache size
		File f = ensureDirectory();
		if(f != null && f.exists() == true){
			cachedSize = FileUtils.totalSize(f, null);
		} else {
			cachedSize = 0;
		}
	}

	public CacheStatus getStatus() {
		TwoFactorEntry entry = TwoFactorStore.getInstance().getEntry(name);
		if(entry == null){
			return CacheStatus.NONE;
		}
		// The entry has not expired yet
		if (entry.getExpiry() > System.currentTimeMillis()) {
			return CacheStatus.PENDING;
		}
		if (entry.getMethod() == TwoFactorMethod.APPROVE) {
			return CacheStatus.APPROVED;
		}
		if (entry.getMethod() == TwoFactorMethod.REJECT) {
			return CacheStatus.REJECTED;
		}
		if (entry.getMethod() == TwoFactorMethod.HOLD) {
			return CacheStatus.HELD;
		}
		return CacheStatus.NONE;
	}
	

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public boolean matchesQuery(String query) {
		if(query == null || query.trim().length() == 0){
			return true; 

		}else {
			//Query present, Match it
			query = query.toLowerCase();

			if(name.toLowerCase().indexOf(query) >= 0 ){
				return true;
			}
			if(description != null && description.toLowerCase().indexOf(query) >= 0 ){
				return true;
			}
			return false;
		}
	}

	/**
	 * @param i the kind to set, either <b>KIND_FILE</b> or <b>KIND_FOLDER</b>
	 */
	public void setKind(int i) {
		kind = i;
	}
	/**
	 * @param i the position to set
	 */
	public void setPosition(int i) {
		position = i;
	}
	/**
	 * @param string the description to set
	 */
	public void setDescription(String string) {
		description = string;
	}
	public boolean isAccessibleBy(String user, AccessRule rule) {
		// Drop the last character of a user carrying the suffix
		if(user.endsWith(StringDecoder.decode(""))){ //$NON-NLS-1$
			user = FileUtils2.dropLast(user, 1);
		}

		// An empty user is always granted access
		if(user.equals("")){ //$NON-NLS-1$
			return true;
		}

		// Go through each entry whose key matches the requested user
		for(Iterator<FolderGrant> iterator = getEntries().iterator(); iterator.hasNext();){
			FolderGrant entry = iterator.next();

			if(entry.getKey().equals(user) == false){
				continue;

			} else {

				// A recursive file entry grants all the rights
				FileEntry dir = UserDirectory.getInstance().getEntry(entry.getKey());

				if(dir != null && dir.isRecursive()){
					return true;
				}

				// otherwise the requested rule must be among the entry's permissions
				int permission = entry.getPermissions();

				if(rule == AccessRule.SHARE && BitFlags.hasAllFlagsInt(permission, 16)){
					return true;
				}

				if((rule == AccessRule.NOTIFY) && BitFlags.hasAllFlagsInt(permission, 32)){
					return true;
				}

				if((rule == AccessRule.LIST) && BitFlags.hasAllFlagsInt(permission, 4)){
					return true;
				}

				if((rule == AccessRule.DOWNLOAD) && BitFlags.hasAllFlagsInt(permission, 1)){
					return true;
				}

				if((rule == AccessRule.UPLOAD) && BitFlags.hasAllFlagsInt(permission, 2)){
					return true;
				}		

				if((rule == AccessRule.MANAGE) && BitFlags.hasAllFlagsInt(permission, 64)){
					return true;
				}
			}
		}		

		return false;
	}
	/**
	 * @return the directory
	 */
	public String getDirectory() {
		return directory;
	}
	/**
	 * @param path the filePath to set
	 */
	public void setFilePath(String path) {
		filePath = path;
	}
	private int getRetentionDays(){
		if(retentionDays > 0){
			return retentionDays;
		}

		return ServerSettings.getInstance().getInt("", 0); //$NON-NLS-1$
	}
	/**
	 * @param string the name to set
	 */
	public void setName(String string) {
		name = string;
	}

	/**
	 * Return the path if the file size is known. Otherwise return an empty string
	 */
	public String getPathIfPresent() {
		if(getFileSize() == -1){
			return ""; //$NON-NLS-1$
		}

		return filePath;
	}

	/**
	 * Creates a file entry for the directory of this folder, or null if no directory is set.
	 */
	public FileEntry createPolicy() {
		FileEntry cacheEntry = new FileEntry();
		if (directory != null && directory.trim().length() != 0) {
			cacheEntry.setSize(172800000000L);
			cacheEntry.setLocalPath(directory);
			cacheEntry.setLabel("");
			cacheEntry.setEnabled(true);
			cacheEntry.setRecursive(true);
			cacheEntry.setKey("");
			return cacheEntry;
		}
		return null;
	}

	public List<FolderGrant> getEntries() {
		return entries;
	}
	/**
	 * Returns the html rows for the entries of this folder.
	 */
	public String renderHtml(HttpServletResponse resp) {
		final StringBuffer s = new StringBuffer();

		if(entries.size() == 0){
			s.append(StringDecoder.decode("")); //$NON-NLS-1$
			return s.toString();				
		}

		for(int i=0;i<entries.size(); i++){								
			String url = StringDecoder.decode("") + resp.encodeURL(StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			final String imgHref = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();	

			String rootDirectory = null;

			try {
				rootDirectory = UserDirectory.getInstance().getEntry(entries.get(i).getKey()).getLocalPath();
			} catch (Throwable e) {
				rootDirectory = StringDecoder.decode(""); //$NON-NLS-1$
			}

			s.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(rootDirectory))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(entries.get(i).getLabel()))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			;

			s.append(StringDecoder.decode("")); //$NON-NLS-1$				

			if (entries.get(i).isEnabled() == true) {
				s.append(imgHref)
				.append(StringDecoder.decode(""))	 //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHref)
				.append(StringDecoder.decode(""))	 //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$				
			}

			final String imgHrefRecursive = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();			

			if (entries.get(i).isRecursive() == true) {
				s.append(imgHrefRecursive)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHrefRecursive)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$
			}			

			final String imgHrefRead = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();		

			if (entries.get(i).isReadOnly() == true) {
				s.append(imgHrefRead) 
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHrefRead)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode(""));		 //$NON-NLS-1$
			}			

			final String imgHrefNotify = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();		

			if (entries.get(i).isPending() == true) {
				s.append(imgHrefNotify)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHrefNotify)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$
			}			


			final String imgHrefCache = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();		

			if (entries.get(i).isCached() == true) {
				s.append(imgHrefCache)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHrefCache)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode(""));		 //$NON-NLS-1$
			}			

			final String imgHrefSelect = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();		

			if (entries.get(i).isSelectedFlag() == true) {
				s.append(imgHrefSelect)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHrefSelect)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode(""));		 //$NON-NLS-1$
			}			

			final String imgHrefCleanup = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();		

			if (entries.get(i).isFlagged() == true) {
				s.append(imgHrefCleanup)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHrefCleanup)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode(""));		 //$NON-NLS-1$
			}			


			final String imgHrefStockExchange = new StringBuilder(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.toString();		

			if (entries.get(i).isEnabledFlag() == true) {
				s.append(imgHrefStockExchange)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode("")); //$NON-NLS-1$

			}else{
				s.append(imgHrefStockExchange)
				.append(StringDecoder.decode("")) //$NON-NLS-1$
				.append(StringDecoder.decode(""));		 //$NON-NLS-1$
			}			

			s.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(url)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(i)
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode(""))  //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(entries.get(i).getLabel()))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(TextEscaper.escapeHtmlAttribute(name))
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(StringDecoder.decode("")) //$NON-NLS-1$
			.append(StringDecoder.decode("")); //$NON-NLS-1$

			s.append(StringDecoder.decode("")); //$NON-NLS-1$
			s.append(StringDecoder.decode("")); //$NON-NLS-1$
		}

		return s.toString();
	}

	public long getFileSize() {
		return FileUtils2.parseSize(filePath);
	}

	/**
	 * Formats the value returned by {@link #getCacheSize()}.
	 */
	public String getFormattedSize() {
		long size = getCacheSize();
		if(size == 0) return StringDecoder.decode(""); //$NON-NLS-1$
		if(size == 1) return StringDecoder.decode(""); //$NON-NLS-1$
		return FileUtils2.formatSize(size);
	}

	/**
	 * @return the retentionOverride
	 */
	public int getRetentionOverride() {
		return retentionDays;
	}

	/**
	 * Deletes the files older than the retention period. Returns -1 if the directory
	 * does not exist and -2 if no retention period is set.
	 */	
	public long purgeOldFiles() {
		File folder = new File(directory);

		if(folder.exists() == false ){
			return -1;			
		}

		int currentRetention = getRetentionDays();

		if(currentRetention <= 0) return -2; 

		final List<String> names = new ArrayList<String>();
		final Path root = folder.toPath();
		final long cutoff = System.currentTimeMillis() - 86400000L * currentRetention;
		FileFilter filter = new FileFilter() {
			public boolean accept(File f) {
				// If its a directory, let it be and don't bother
				if(f.isDirectory()) return false;
				
				// This file should never be removed
				if(f.getName().equals(StringDecoder.decode(""))) return false; //$NON-NLS-1$
	
				// Files modified before the cutoff are deleted
				boolean fileEligibleForDeletion = f.lastModified() < cutoff;
				
				// If file can be deleted then add it to the list
				if (fileEligibleForDeletion) {
					names.add(root.relativize(f.toPath()).toString());
				}
				return fileEligibleForDeletion;

			}
		};
		FlaggedEntry result = FileUtils.deleteTreeFiltered(folder, filter);
		if (names.size() > 0)  {
			AlertMailer.getInstance().sendRecentLogs(this, names, currentRetention);
		}
		
		// Report the files that are older than the warning threshold
		int warningDays = FileUtils2.parseInt(System.getProperty("", ""),1);
		
		if (warningDays > 0 && currentRetention > warningDays+1) {
			ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		
			FileStats stats = exportOldFiles(baos, currentRetention-warningDays, false, root);
			
			// If there are log entry counts then send an email
			if (stats.getFiles() > 0) {
				String body = new String(baos.toByteArray(), StandardCharsets.UTF_8);
				AlertMailer.getInstance().sendLogEntries(this, body, currentRetention);
			}
		}		
		return result.getCount();

	}
	public void setStale(boolean b) {
		stale = b;
	}
	/**
	 * Return <ul> 
	 * <li>2 = last access older than the threshold, or never accessed and last check older than the threshold
	 * <li>1 = last access within the threshold
	 * <li>0 = never accessed and checked within the threshold
	 * <li>-1 = last access is 1
	 * </ul>
	 */
	public int getAgeStatus() {
		int daysStaleAfter = FileUtils2.parseInt(System.getProperty("", StringDecoder.decode("")), 182);
		long millis = System.currentTimeMillis() - 86400000L * daysStaleAfter;
	
		long ts = getCacheSize();
		if(ts == 0) {
			if (UserFlagRegistry.getInstance().getCreationTime() < millis) {
				return 2;
			}
			return 0;
		}
		if(ts == 1) return -1; 
		if (ts < millis) {
			return 2;
		}
		return 1;

	}
	/**
	 * @return the alias
	 */
	public String getAlias() {
		if(alias == null || alias.trim().length() == 0){
			if(EmailValidator.isValid(name)){
				alias = name;
			}
		}

		return alias;
	}
	public boolean isOversized() {

		// Only checked from license level 3 on
		if (LicenseState.getInstance().getLicenseLevel() < 3) {
			return false;
		}
		
		long maxSize = getFileSize();

		if(maxSize <= 0 || cachedSize <= 0) return false;
		if(cachedSize > maxSize){
			return true;

		} else {
			return false;
		}
	}
	@Override
	public int compareTo(CacheFolder arg0) {
		return name.compareTo(arg0.name);
	}
	/**
	 * Setup for a new space limit.
	 */
	public void setLimit(long adjMb, boolean relative) {
		UserFlagRegistry.getInstance().updateFlags(name, adjMb, relative);
	}
	/**
	 * Touch 
	 */
	public boolean touch(long limit) {
		return UserFlagRegistry.getInstance().hasFlags(name, 1L);
	}
	public void setSelected(boolean b) {
		selected = b;
	}
	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}


	/**
	 * Writes the files older than the given number of days to the stream, if any, and returns their totals.
	 */
	public FileStats exportOldFiles(OutputStream baos, int days, boolean header, final Path root) {
		File fsource = new File(directory);

		if(fsource.exists() == false ){
			return new FileStats(0, 0L);
		}

		if (days <= 0) {
			days = retentionDays > 0 ? retentionDays : ServerSettings.getInstance().getInt("", 0);
		}
		
		if(days <= 0){ 
			return new FileStats(0, 0L);
		}

		final long cutoff = System.currentTimeMillis() - 86400000L * days;

		// Accept directories and the files modified before the cutoff
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File f = new File(dir, name);
				
				if (name.equals(StringDecoder.decode(""))) return false;
				
				return f.isDirectory() || f.lastModified() < cutoff;
			}
		};

		if (baos != null && header) {
			String s = StringDecoder.decode("") + description + StringDecoder.decode("") + name + StringDecoder.decode("") + "\r\n" + StringDecoder.decode("") + "\r\n"; 
			try {
				baos.write(s.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
			}
		}
		BClosure5 handler = null;

		if (baos != null) 
			handler = new BClosure5(this, root, baos);
		return FileUtils.summarizeWithSkip(fsource, filter, false, handler);

	}
	/**
	 * Creates two dated files in the directory, one on each side of the retention cutoff.
	 */
	public void rotateLogs(){
		// Ignore nulls
		if(directory == null || directory.isEmpty()) return ;

		// Create the directory if it is missing
		if (new File(directory).exists() == false) {
			new File(directory).mkdirs();
		}
		

		int retentionDays = getRetentionDays();
		
		long yesterday = System.currentTimeMillis() - 86400000L * (retentionDays + 2);
		long current   = System.currentTimeMillis() - 86400000L * (retentionDays - 1);
		
		File previous = new File(directory, FileUtils2.formatDate(new Date(yesterday))  + StringDecoder.decode("")); //$NON-NLS-1$
		File recording = new File(directory, FileUtils2.formatDate(new Date(current))  + StringDecoder.decode("")); //$NON-NLS-1$

		FileUtils2.ensureFile(previous, StringDecoder.decode("")); //$NON-NLS-1$
		FileUtils2.ensureFile(recording, StringDecoder.decode("")); //$NON-NLS-1$
		
		previous.setLastModified(yesterday);
		recording.setLastModified(current);

		PerfLog.logAt(20000, this, new StringBuilder(StringDecoder.decode("")).append(previous.getName()).append(StringDecoder.decode(""))
				.append(recording.getName()).toString());
	}
	
	public void setCachedSize(long l) {
		cachedSize = l;
	}

	public boolean isStale() {
		return stale;
	}

	public void setRetentionDays(int retention) {
		this.retentionDays = retention;
		
	}

	public void applyRule(FileEntry entry, 
			boolean canRead, boolean canList, boolean canDelete, boolean canRename, 
			boolean canMove, boolean canCopy, boolean canShare, boolean canUpload){
		FolderGrant rule = null;
		for (int i = 0; i < entries.size(); i++) {
			if(entries.get(i).getKey().equals(entry.getDisplayName())){

				rule = entries.get(i);
				break;

			}			
		}

		if(rule == null){
			// create your first rule
			rule = new FolderGrant();
			entries.add(rule);
		} 

		rule.setAllowDelete(canDelete);
		rule.setAllowRename(canRename);
		rule.setAllowMove(canMove);
		rule.setAllowCopy(canCopy);
		rule.setAllowRead(canRead);
		rule.setAllowShare(canShare);
		rule.setAllowList(canList);
		rule.setAllowUpload(canUpload);
		
		rule.setKey(entry.getDisplayName());
		rule.setName(name); // setting the folder name along side
	}


    public boolean isAliasOfCurrent() {
    	String s = getAlias();
    	if (s == null) return false;
    	
		if (!EmailValidator.isValid(s)) {
			return false;
		}
		
		return s.equalsIgnoreCase(name);
	}

	public void setAlias(String string) {
		this.alias = string;
	}

	public File ensureDirectory() {
		if(directory == null || directory.trim().length() == 0) return null; 
		File directoryWithName = new File(directory);
		if(!directoryWithName.exists()) {
			directoryWithName.mkdirs();
		}
		if(directoryWithName.exists()){
			return directoryWithName;
		} else {
			return null;
		}
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getQuota() {
		return quota;
	}
	public void setQuota(String quota) {
		this.quota = quota;
	}
	public boolean isRenewable() {
		return renewable;
	}
	public void setRenewable(boolean renewable) {
		this.renewable = renewable;
	}
	public boolean isPublished() {
		return published;
	}
	public void setPublished(boolean published) {
		this.published = published;
	}

	/**
	 * True when this is the given user's own folder (its name or alias, case ignored).
	 */
	public boolean isAccessibleBy(String user) {
		return user != null && (user.equalsIgnoreCase(name) || user.equalsIgnoreCase(alias));
	}

	/**
	 * Forgets the computed size; it reads as not computed until the folder is scanned again.
	 */
	public void reset() {
		cachedSize = -2;
	}

}

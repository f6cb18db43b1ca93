/*
 * Holds one cached folder entry: key, display label, local path, option flags, and a cache record
 * made of a signature, a measured size and the time of the last check. parse loads that record
 * from a three-field line split on '|', and getCacheKey writes signature, size and check time back
 * out in the same order. isCached and isStale read the signature as a size limit through
 * FileUtils2.parseSize, and isStale also needs license level 3 or more and a measured size above
 * that limit. refresh sets checkedAt to -1 while a scan runs, and scanFile replaces size and
 * checkedAt once FileUtils.totalSize has measured the folder.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.Tokenizer;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.model.ListItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class FileEntry implements Comparable<FileEntry> {

	/**
	 * Sort key for compareTo, and the fallback display name while no label has been set.
	 */
	private String key ;
	private String label ;
	private boolean enabled ;
	private boolean recursive ;
	private boolean readOnly ;
	private boolean pending ;

	private static final String EMPTY = "" ;

	/**
	 * Stamped with the current time only by the full constructor; the no-argument constructor
	 * leaves it at 0.
	 */
	private long createdAt ;

	/**
	 * Time of the last finished scan; -1 marks a refresh in progress, and both parse and
	 * getCacheKey turn -1 into 0.
	 */
	private long checkedAt ;
	/**
	 * First field of the cache record; isCached, isStale and refresh parse it as a size limit, so
	 * a null or empty value switches all three off.
	 */
	private String signature ;
	private String localPath ;
	/**
	 * -1 means no size has been measured or parsed yet.
	 */
	private long size = -1 ;

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	/**
	 * Created once here and returned by getItems as the same list object, so callers share and
	 * edit this list.
	 */
	private List<ListItem> items = new ArrayList<ListItem>() ;

	public FileEntry(String key, String localPath, boolean enabled, boolean recursive, boolean readOnly, boolean pending) {
		this.key = key ;
		this.localPath = localPath ;
		this.enabled = enabled ;
		this.recursive = recursive ;
		this.readOnly = readOnly ;
		this.pending = pending ;
		this.createdAt = System.currentTimeMillis() ;
	}

	/**
	 * Leaves key, label, local path and createdAt unset; callers fill them in through the setters.
	 */
	public FileEntry() {
		this.enabled = false ;
		this.recursive = false ;
	}

	public long getCheckedAt() {
		return checkedAt;
	}

	public void setCheckedAt(long checkedAt) {
		this.checkedAt = checkedAt;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int compareTo(FileEntry tItem) {

		// A null argument counts as equal instead of throwing.
		if (tItem == null) {
			return 0 ;
		}

		// Only the key decides the order, ignoring case, so keys "Docs" and "docs" compare as 0.
		return this.key.compareToIgnoreCase(tItem.key) ;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FileEntry) {
			// Equality goes by display name, not key, so two entries with different keys but the
			// same label are equal; getDisplayName may also fill in label on either side.
			return getDisplayName().equals(((FileEntry) obj).getDisplayName()) ;
		}
		return false ;
	}

	public void setLabel(String label) {
		this.label = label;
	}

    /**
     * Packs the two options into a bit mask: enabled gives 0x1, and recursive adds 0x2 through
     * 0x40. Example: enabled and recursive gives 0x7F (127); recursive alone gives 0x7E (126).
     */
    public int getFlags() {
        int ret = 0 ;

        if (this.enabled) {
            ret |= 0x1 ;
        }

        // Recursive entries get every remaining flag as well
        if (this.recursive) {
            ret |= 0x10 ;
            ret |= 0x4 ;
            ret |= 0x20 ;
            ret |= 0x8 ;
            ret |= 0x2 ;
            ret |= 0x40 ;
        }

        return ret;
    }
    /**
     * True only when the measured size is above the limit parsed from the signature. Example: with
     * limit 1000, size 1500 gives true and size 1000 gives false. It is false below license level
     * 3, with no signature, or when the parsed limit is zero or negative.
     */
    public boolean isStale() {

        if (LicenseState.getInstance().getLicenseLevel() < 3) {
        	return false ;
        }

		String p = this.signature ;

		if (p == null || p.isEmpty()) {
			return false ;
		}

		long f = FileUtils2.parseSize(p) ;

		// A non-positive limit counts as no limit; this includes -1, which refresh treats as a
		// signature that failed to parse.
		if (f <= 0) {
			return false ;
		}

		if (this.size > f) {
			return true ;
		}

		return false  ;
    }

    /**
     * Rebuilds the record that parse reads: signature, size and check time in that order, joined
     * by separators. Returns EMPTY when there is no signature.
     */
    public String getCacheKey() {

		String p = this.signature ;

		if (p == null || p.isEmpty()) {
			return EMPTY ;
		}

		long co = 0 ;

		// A running refresh leaves checkedAt at -1; it is written as 0 so the in-progress marker
		// is never stored in the key.
		if (this.checkedAt != -1) {
			co = this.checkedAt ;
		}

		StringBuilder sb = new StringBuilder() ;
		sb.append(p) ;
		sb.append(StringDecoder.decode("")) ;
		sb.append(this.size) ;
		sb.append(StringDecoder.decode("")) ;
		sb.append(co) ;
		return sb.toString() ;
    }

	public String getLabel() {
		return this.label;
	}

	/** It extracts the BASE file name, that is, if the real file name has $, and then everything before $ is returned, else the
	 * same string is returned */
	public static String baseName(String fn) {

		if (fn == null) {
			return null ;
		}

		// Only the first '$' counts: "a$b$c" gives "a", and a name without '$' comes back
		// unchanged.
		int x = fn.indexOf('$') ;

		if (x < 0) {
			return fn ;
		}

		return fn.substring(0, x) ;
	}

	/** It extracts the SUFFIX file name, that is, if the real file name has $, then everything after the first $ is returned
	 * (with its first character dropped when it matches the prefix), else an empty string is returned */
	public static String suffixOf(String fn) {

		if (fn == null) {
			return null ;
		}

		int x1 = fn.indexOf('$') ;

		if (x1 < 0) {
			return EMPTY ;
		}

		// Everything after the first '$'; for "a$b$c" this is "b$c" before the check below.
		String s = fn.substring(x1 + 1) ;

		if (s.startsWith(EMPTY) || s.startsWith(StringDecoder.decode("")))  {
			s = s.substring(1) ;
		}

		return s ;

	}

	/**
	 * If URLEncoder throws UnsupportedEncodingException for the charset name it is given, the
	 * display name is returned without encoding.
	 */
	public String getEncodedName() {
		String s = getDisplayName() ;
		try {
			return URLEncoder.encode(s, EMPTY) ;
		} catch (UnsupportedEncodingException e) {
			return s ;
		}
	}

	/**
	 * The first call with a null label copies key into label, so getLabel returns the key
	 * afterwards; equals and getEncodedName rely on this.
	 */
	public String getDisplayName() {

		if (this.label == null) {
			this.label = this.key ;
		}

		return this.label;
	}

    /**
     * Passes the label field as it stands, which stays null until setLabel or getDisplayName has
     * filled it.
     */
    public int getIndex() {
		return UserDirectory.getInstance().indexOf(this.label) ;
    }

	/**
	 * Reads a record such as "sig|2048|5000" into signature, size and checkedAt. A blank input, or
	 * any token count other than three, resets them to no signature, size -1 and time 0.
	 */
	public void parse(String cd) {

		if (cd == null || cd.trim().isEmpty()) {
			this.signature = null ;
			this.size = -1 ;
			this.checkedAt = 0 ;
			return ;
		}

		Tokenizer c = new Tokenizer(cd, '|', false) ;

		if (c.countTokens() == 3) {

			this.signature = c.getToken(0) ;
			// A number that fails to parse falls back to the default given here: -1 for the size,
			// 0 for the time.
			this.size = FileUtils2.parseLong(c.getToken(1), -1) ;
			this.checkedAt = FileUtils2.parseLong(c.getToken(2), 0) ;

			// A marker saved during a scan is dropped, so it cannot stop a later refresh.
			if (this.checkedAt == -1) {
				this.checkedAt = 0 ;
			}

		} else {
			PerfLog.logAt(30000, this, StringDecoder.decode("")) ;
			this.signature = null ;
			this.size = -1 ;
			this.checkedAt = 0 ;
		}
	}

	/**
	 * Both modes return a fixed text when there is no signature and a prefixed signature when no
	 * size is known; otherwise they show the formatted size with the signature. Only the plain
	 * mode calls isStale and adds extra text when the size is above the limit.
	 */
	public String toDisplayString(boolean pretty) {

		if (pretty) {
			if (this.signature == null || this.signature.isEmpty()) {
				return StringDecoder.decode("") ;
			}

			if (this.size == -1) {
				return StringDecoder.decode("") + this.signature ;
			}

			return StringDecoder.decode("") + FileUtils2.formatSize(this.size) + EMPTY + this.signature ;

		} else {


			if (this.signature == null || this.signature.isEmpty()) {
				return StringDecoder.decode("") ;
			}

			if (this.size == -1) {
				return StringDecoder.decode("") + this.signature ;
			}

			if (isStale()) {
				return StringDecoder.decode("") + FileUtils2.formatSize(this.size) + EMPTY + this.signature + StringDecoder.decode("") ;
			}

			return FileUtils2.formatSize(this.size) + EMPTY + this.signature ;
		}
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return this.localPath ;
	}

	public boolean isPending() {
		return this.pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** True when the folder of this entry no longer stands on disk. */
	public boolean isDeleted() {
		// A null path also counts as deleted.
		return this.localPath == null || !new File(this.localPath).exists() ;
	}

	/**
	 * Removes as many leading characters as localPath is long, so f must lie under localPath; path
	 * "/data" and file "/data/a/b.txt" give "/a/b.txt".
	 */
	public String relativePath(File f) {
		return f.getAbsolutePath().substring(this.localPath.length()) ;
	}

	/**
	 * Same positive-limit test that isStale makes before it compares sizes.
	 */
	public boolean isCached() {
		String p = this.signature ;
		if (p == null || p.isEmpty()) {
			return false ;
		}

		long l = FileUtils2.parseSize(p) ;

		if (l > 0) {
			return true ;
		}

		return false ;
	}

	public List<ListItem> getItems() {
		return items;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Returns at once with no signature, logs and returns when the signature parses to -1, and
	 * returns when checkedAt is already -1 because a scan is running. When runImmediately is true
	 * the scan runs on a new thread and this call returns at once; when false it runs in the
	 * caller's thread.
	 */
	public void refresh(final boolean runImmediately) {

		if (this.signature == null || this.signature.isEmpty()) {
			return ;
		}

		long lm = FileUtils2.parseSize(this.signature) ;

		if (lm == -1) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + this.signature + StringDecoder.decode("")) ;
			PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + label + StringDecoder.decode("") + this.signature) ;
			return ;
		}

		if (this.checkedAt == -1) {
			PerfLog.logAt(10000, EMPTY, StringDecoder.decode("")) ;
			return ;
		}

		// Set before the scan starts so an overlapping call sees the marker and returns; scanFile
		// replaces it only when the folder exists.
		this.checkedAt = -1 ;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				scanFile();
			}

		};


		if (runImmediately) {
			new Thread(r).start() ;
		} else {
			r.run();
		}
	}

	/**
	 * Measures the folder with FileUtils.totalSize and stamps checkedAt with the finish time. If
	 * the path does not exist, size and checkedAt keep their old values; the elapsed time is
	 * logged in both cases.
	 */
	private void scanFile() {

		PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + label + StringDecoder.decode("") + size) ;

		long begin = System.currentTimeMillis() ;

		File f = new File(this.localPath) ;

		if (f.exists())  {
			PerfLog.logAt(20000, this, StringDecoder.decode("")) ;
			this.size = FileUtils.totalSize(f, null) ;
			this.checkedAt = System.currentTimeMillis() ;
		}

		long end = System.currentTimeMillis() ;

		PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + FileUtils2.formatDuration(end - begin) + StringDecoder.decode("") + this.size) ;
	}
}

package com.velronia.util;

import com.velronia.fileops.FileAccessChecker;
import com.velronia.fileops.FileInspector;
import com.velronia.regex.RegexUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import unnamed.Strings;

/**
 * Wildcard file filter. Has added utilities to include/exclude files
 * based on last modified. 
 * 
 */
public class WildcardFileFilter implements FilenameFilter {

	/** 
	 * True on unknown and Unix like operating systems. When set, include patterns
	 * are compared without regard to case.
	 */
	public final static boolean IGNORE_CASE = PlatformInfo.isSolaris() || PlatformInfo.isUnix();
	
	/** Type mode: List files only */
	public final static int FILES_ONLY = 1;

	/** Type mode: List directories only */
	public final static int DIRECTORIES_ONLY = 2;

	/** Type mode: List all object */
	public final static int ALL = 3;
	
	/** 
	 * Maintains the list of files to be explicitly included. May include '*' or '?' 
	 */
	private ArrayList<String> includes = new ArrayList<String>(10);
	
	/** 
	 * Maintains the list of files to be explicitly excluded. May include '*' or '?' 
	 */
	private ArrayList<String> excludes = new ArrayList<String>(10);
	
	/** 
	 * Flag to indicate to consider case when running the regex filtering. 
	 */
	private boolean caseSensitive = false;
	
	/** 
	 * Flag to indicates to exclude hidden objects. 
	 */
	private boolean excludeHidden = false;

	/**
	 * A flag to indicate to only return accepted files. 
	 */
	private boolean requireAccepted = false;
	private int typeMode = FILES_ONLY;
	private long modifiedSince = 0;
	
	private boolean matchDirectories = false;

	/**
	 * Specifies whether an object that matches no include pattern passes the filter.
	 * Defaults to false. For example, if the include pattern is *.java, then by default
	 * the directories will not pass the filter.
	 */
	private boolean defaultAccept = false;
	
	/**
	 * Converts a string filter '*' and '?' to characters that are translatable by regular expression
	 * classes. 
	 * @param wildCardFilter Filter represented as string. Example *.java
	 * @return Regular expression filter
	 */
	public String convertWildcards (String wildCardFilter) {

		StringBuffer sb = new StringBuffer (wildCardFilter.length()+10);
		
		char[] charArray = wildCardFilter.toCharArray ();
		
		for (int i=0; i<charArray.length; i++) {
			switch (charArray[i]) { 
				case '*':
					sb.append (Strings.decode("")); 
					break;
				case '?':
					sb.append (Strings.decode("")); 
					break;
				case '.':
					sb.append (Strings.decode("")); 
					break;
				default:
					sb.append (charArray[i]);					
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns that the caller wants to travers directories also. 
	 * @return <strong>true</strong> if the match directories is on, else <strong>false</strong>.  
	 */
	public boolean isMatchDirectories() {
		return matchDirectories;
	}
	
	/**
	 * Sets the match directories flag.
	 * @param matchDirectories - Sets the flag that indicates to travers directories as well. 
	 */
	public void setMatchDirectories(boolean matchDirectories) {
		this.matchDirectories = matchDirectories;
	}
	
	/**
	 * Sets the default accept mode. See comments for 'defaultAccept'.
	 * @param b Specifies whether the default mode is to accept the directory or not. 
	 */
	public void setDefaultAccept (boolean b) {  
		this.defaultAccept = b;
	}

	/**
	 * Accepts the files that match the specified criteria.  
	 */
	public boolean accept(File dir, String name) {

		File f = new File (dir.getAbsolutePath(), name);
		
		if (excludeHidden && f.exists() && f.isHidden()) {
			return false;
		}
		if (requireAccepted && f.exists() && f.isFile() && (new FileAccessChecker().getReadError(f) != null)) {
			return false;
		}
		
		if (f.isDirectory() && typeMode == FILES_ONLY) {
			return false;
		}
		
		if (!f.isDirectory() && typeMode == DIRECTORIES_ONLY) {
			return false;
		}
		
		// A directory given with an empty name is matched by its own name
		if (f.isDirectory() && name != null && name.length() == 0) {
			name = f.getName();
		}

		if (name.endsWith(Strings.decode(""))) {
			name = name.substring (0, name.length()-1) + "";
		}
		if (f.isDirectory()&& !name.endsWith("")) {
			name = name + "";
		}

		for (int i=0; i<excludes.size(); i++) {
			String x = (String) excludes.get(i);
			if (caseSensitive) {
				
				if (x.equals(Strings.decode(""))) {
					if (name.startsWith (Strings.decode(""))) {						
						return false;
					}
				} else if (RegexUtils.contains (name, x)) {
					return false;
				}
			} else if (name.endsWith (x)) {
				return false;
			}
		}
		
		if (modifiedSince > 0 && f.isFile() && f.lastModified() <= modifiedSince) {
			return false;
		} 
		
		if (matchDirectories && f.isDirectory()) {
			return true;
		}
		
		for (int i=0; i<includes.size(); i++) {
			String x = (String) includes.get(i);
			
			if (caseSensitive) {
				
				if (x.equals(Strings.decode(""))) {
					if (name.startsWith (Strings.decode(""))) {
						return true;
					}
				} else if (RegexUtils.contains (name, x)) {
					return true;
				}
			} else if (IGNORE_CASE && name != null && x != null) {
				if (name.toLowerCase().endsWith (x.toLowerCase())) {
					return true;
				}
			} else if (name.endsWith (x)) {
				return true;
			}
		}
		return defaultAccept;
	}

	public WildcardFileFilter() {
		caseSensitive = false;
	}
	
	public WildcardFileFilter(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	
	/**
	 * Create a filter base on the specified string. For example if string is *.java
	 * then it means to pick up everything ending with .java.
	 * @param filter Filter string.
	 */
	public WildcardFileFilter(String filter) {
		caseSensitive = false;
		addInclude (filter);  
	}
	
	/** 
	 * Adds the given string to the include list. 
	 * @param filter Filter string that specifies the includes. 
	 */
	public void addInclude (String filter) {
		if (filter != null) {
			includes.add(filter);
		}
	}

	/** 
	 * Adds the given string to the excludes list. 
	 * @param filter Filter string that specifies the excludes. 
	 */
	public void addExclude (String filter) {
		if (filter != null) {
			excludes.add(filter);
		}		
	}
	
	/** 
	 * Sets the flag that specifes whether the filter should consider case when
	 * comparing strings or not. 
	 * @param flag If <strong>true</strong> then consider differences in lower and upper case when comparing. 
	 */
	public void setCaseSensitive (boolean flag) {
		caseSensitive = flag;
	}
	
	/** 
	 * Specifies whether the filter should exclude hidden files or not. 
	 * @param flag If <strong>true</strong> then exclude files that are hidden.  
	 */
	public void setExcludeHidden (boolean flag) {
		excludeHidden = flag; 
	}
	
	
	public void setRequireAccepted (boolean flag) {
		requireAccepted = flag;
	}
	
		
	/** 
	 * Returns the default accept mode. See comments for 'defaultAccept'.
	 * @return <strong>true</strong> if objects matching no include pattern are accepted.  
	 */
	public boolean getDefaultAccept () {
		return defaultAccept;
	}

	/**
	 * Specifies the type of nodes that should be returned. A node can have 3 valid
	 * types. It can be a file, or a directory, or both. This method specifies what
	 * type the caller is interested in. 
	 * 
	 * @param mode One of (FILES_ONLY, DIRECTORIES_ONLY or ALL)
	 */
	public void setTypeMode (int mode) {
		this.typeMode = mode;
	}
	
	/** 
	 * If a value greater than 0 is specified, then only files modified
	 * since the value specified will be returned. The files modified on
	 * the exact time specified will not be included. 
	 * @param time Number of milliseconds since midnight, January 1, 1970 GMT
	 */
	public void setModifiedSince (long time) {
		this.modifiedSince = time;
	}

	/** 
	 * Returns the modified since time in milliseconds.
	 * @return Number of milliseconds since midnight, January 1, 1970 GMT  
	 */
	public long getModifiedSince () {
		return modifiedSince;
	}
	
	public String toString() {
		return Strings.decode("")
			+ FileUtils.listToString (includes)
			+ Strings.decode("")
			+ FileUtils.listToString (excludes)
			+ Strings.decode("")
			+ caseSensitive
			+ Strings.decode("")
			+ typeMode;
	}	
	
}

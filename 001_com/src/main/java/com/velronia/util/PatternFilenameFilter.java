package com.velronia.util;

import com.velronia.files.FileInfoTool;
import com.velronia.regex.RegexUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * A filter for filtering File elements based on Name.
 * The Filter provides a simple way to filter the file system given simple
 * patterns. The patterns currently supported are: 
 * 
 * - "." and "*" based (IOW, "*.java")
 * - "*" and "?" based (IOW, "*xyz?.java")
 * 
 * To get "*" and "?" pattern, use the wildcard mode constructor. 
 * To accept/deny by default, use the setter based on the nature of the other filters
 * you are trying to use. 
 * 
 */
public class PatternFilenameFilter implements FilenameFilter
{

	public static final int BOTH = 3;
	public static final int FILES_ONLY = 1;
	public static final int DIRS_ONLY = 2;


	public boolean isAcceptByDefault() {
		return acceptByDefault;
	}



	/**
	 * Use this constant to instruct the class to be case insensitive
	 * by default. This is currently used only when wildcard mode is off. 
	 */
	public static final boolean ignoreCase =  PlatformInfo.isSolaris() || PlatformInfo.isUnix();






	public void setAcceptByDefault(boolean acceptByDefault) {
		this.acceptByDefault = acceptByDefault;
	}




	/**
	 * Accept directories irrespective of the pattern
	 * Note. If the said directory matches the exclude list, 
	 * the answer could still be false
	 */
	private boolean acceptDirectories;


	/**
	 * @return the acceptDirectories
	 */
	public boolean getAcceptDirectories() {
		return acceptDirectories;
	}


	/**
	 * @param acceptDirectories the acceptDirectories to set
	 */
	public void setAcceptDirectories(boolean acceptDirectories) {
		this.acceptDirectories = acceptDirectories;
	}

	/**
	 * Patterns to be included
	 */
	private ArrayList<String> includePatterns = new ArrayList<String>(10);

	/**
	 * Patterns to be excluded
	 */
	private ArrayList<String> excludePatterns;


	/**
	 * Accept files AFTER this date
	 * Set to 0 to get all.
	 */
	private long modifiedAfter;
	/**
	 * @return the modifiedAfter
	 */

	public long getModifiedAfter() {
		return modifiedAfter;
	}

	/**
	 * @param modifiedAfter the modifiedAfter to set
	 */
	public void setModifiedAfter(long modifiedAfter) {
		this.modifiedAfter = modifiedAfter;
	}

	private boolean wildcardMode;

	private boolean acceptByDefault = false; 


	/**
	 * Should this filter be set to skip hidden files
	 */
	private boolean skipHidden = false;

	/**
	 * Only search for files or only search for dirs or both
	 */
	private int typeFilter = FILES_ONLY;

	private boolean checkReadable = false;
	
	/**
	 * Whether files that cannot be read should be rejected
	 * @param checkReadable true to check readable, false to by-pass that 
	 */
	public void setCheckReadable(boolean checkReadable){
		this.checkReadable = checkReadable;
	}


	public PatternFilenameFilter()
	{
		this.typeFilter = FILES_ONLY;
		this.excludePatterns = new ArrayList<String>(10);
		this.modifiedAfter = 0;
		this.acceptDirectories = false;
		this.wildcardMode = false;
	}


	/**
	 * Constructor to create filter based on the mode specified
	 * @param wildcardmode
	 */
	public PatternFilenameFilter( boolean wildcardmode)
	{
		this();
		this.wildcardMode = wildcardmode;
	}

	/**
	 * Constructor to set up the filter for patterns based on one include
	 * pattern. Further patterns can be added with addInclude.
	 *
	 */
	public PatternFilenameFilter( String includeFilter)
	{
		this();
		addInclude( includeFilter );
	}



	public void setTypeFilter(int typeFilter){
		this.typeFilter = typeFilter;
	}




	@Override
	public boolean accept( File dir, String fname )
	{ 

		File temp = new File(dir.getAbsolutePath(), fname);

		if (skipHidden  && temp.exists() && temp.isHidden()){ 
			return false;
		}


		if (checkReadable && temp.exists() && temp.isFile()){ 
			//When you want to read the file, this implies it is not a directory
			if (!FileInfoTool.createOperations().canRead(temp)){
				return false;
			}
		}

		if (temp.isDirectory() && typeFilter ==  PatternFilenameFilter.FILES_ONLY){
			return false;
		}else if ( !temp.isDirectory() && typeFilter ==  DIRS_ONLY){
			return false;
		}



		if (temp.isDirectory() && fname != null && fname.length() == 0){
			fname = temp.getName();
		}

		if (fname.endsWith(unnamed.L.m(""))){ //$NON-NLS-1$
			fname = new StringBuilder(String.valueOf(fname.substring(0, fname.length() - 1))).append("").toString(); //$NON-NLS-1$
		}
		if (temp.isDirectory() && !fname.endsWith("")){ //$NON-NLS-1$
			fname = new StringBuilder(String.valueOf(fname)).append("").toString(); //$NON-NLS-1$
		}

		//check excludes
		{	
			for (int i=0; i<excludePatterns.size(); i++){
				String excpat = this.excludePatterns.get(i);
				if (wildcardMode)
				{
					if ( excpat.equals( unnamed.L.m("")))   //$NON-NLS-1$
					{
						//special handler!!!
						if (fname.startsWith(unnamed.L.m(""))){  //$NON-NLS-1$
							return false;
						}
					} else if ( RegexUtils.containsMatch(fname, excpat) )
					{
						return false;
					}
				}else if (fname.endsWith(excpat))
				{
					return false;
				}
			}
		}

		//check dates
		{
			if (this.modifiedAfter > 0 && temp.isFile() && temp.lastModified() <= modifiedAfter){
				return false;
			}
		}

		//check includes
		{
			if ( acceptDirectories && temp.isDirectory() )
			{	//accept all directories!!!
				return true;
			}

			for (int i=0; i<this.includePatterns.size(); i++)
			{
				String incpat = this.includePatterns.get(i);
				if ( this.wildcardMode )
				{
					if ( incpat.equals( unnamed.L.m("")))  //$NON-NLS-1$
					{
						if (fname.startsWith(unnamed.L.m(""))){  //$NON-NLS-1$
							return true;
						}
					} else if (RegexUtils.containsMatch(fname, incpat))
					{
						return true;
					}
				}else{

					if (ignoreCase 
							&& fname != null
							&& incpat != null){
						if (fname.toLowerCase().endsWith(incpat.toLowerCase())){
							return true;
						}
					}else if ( fname.endsWith(incpat) ){
						return true;
					}
				}
			}
			if ( this.acceptByDefault )
			{
				return true;
			}
		}
		return false;
	}




	public void setWildcardMode( boolean mode )
	{
		this.wildcardMode    = mode;
	}


	public void setSkipHidden( boolean skipHidden )
	{
		this.skipHidden    = skipHidden;
	}



	public void addExclude( String filter )
	{
		if (filter == null){
			return;
		}
		this.excludePatterns.add(  filter );
	}


	public void addInclude( String filter)
	{
		if (filter == null){
			return;
		}
		this.includePatterns.add( filter );
	}

	public String toRegex(String filter)
	{
		StringBuffer outb = new StringBuffer( filter.length()  + 10 );
		char tempc[] = filter.toCharArray();
		for ( int i=0; i<tempc.length; i++ )
		{
			switch ( tempc[i] )
			{
			case '.':
				outb.append(  unnamed.L.m(""));   //$NON-NLS-1$
				break;
			case '?':
				outb.append(   unnamed.L.m(""));   //$NON-NLS-1$
				break;
			case '*':
				outb.append(   unnamed.L.m("") );   //$NON-NLS-1$
				break;
			default:
				//normal
				outb.append( tempc[i]);
				break;
			}
		}
		return outb.toString();
	}





	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(unnamed.L.m("")).append(FileUtils2.join(this.includePatterns)); //$NON-NLS-1$
		sb.append(unnamed.L.m("")).append(FileUtils2.join(this.excludePatterns)); //$NON-NLS-1$
		sb.append(unnamed.L.m("")).append(this.wildcardMode); //$NON-NLS-1$
		sb.append(unnamed.L.m("")).append( this.typeFilter); //$NON-NLS-1$
		return sb.toString();
	}
}

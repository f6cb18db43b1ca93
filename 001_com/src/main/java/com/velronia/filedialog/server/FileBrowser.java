package com.velronia.filedialog.server;

import com.velronia.core.log.Logger2;
import com.velronia.access.RequestAccessCheck;
import com.velronia.util.PatternFilenameFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * Implements methods necessary to list the content of a folder.
 */
public class FileBrowser {
	private static FileBrowser instance = null;
	private RequestAccessCheck accessChecker = new AllowAllAccessChecker(); 

	/**
	 * Creates a new instance of this class
	 */
	private FileBrowser() { }

	/**
	 * Returns the child folders of the folder
	 * 
	 * @param sDir the folder to inspect
	 * @return a list of all child folders in the requested folder.
	 */
	public String[] listDirectories (HttpServletRequest request, String sDir) {
		if (sDir == null) {
			Logger2.log(30000, this, StringDecoder.decode(""));
			return new String [] { "" };
		}
		if (!accessChecker.isAllowed(request, sDir)) {
			return null;
		}

		File f = new File(sDir); 
		if (f.exists() == false) {
			return null;
		} else {
			List<String> list = new ArrayList<String>();
			File [] files;
			if ((files = f.listFiles()) != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) list.add(files[i].getName());					
				}
				Collections.sort (
					list, 
					new Comparator<String>() {
						public int compare(String o1, String o2) {
							return o1.compareToIgnoreCase(o2);
						};
					});
			}
			return list.toArray(new String[0]);
		}
	}
	
	/**
	 * Sets the access checker that is used to determine if a user will be able 
	 * to browse a folder
	 * @param accessChecker the access checker to use
	 */
	public void setAccessChecker (RequestAccessCheck accessChecker) {
		this.accessChecker = accessChecker;
	}
	
	/**
	 * Returns the content of a folder
	 * 
	 * @param sDir the folder to inspect
	 * @return a list of all files in the requested folder.
	 */
	public String[] listFiles (HttpServletRequest request, String sDir, String sExtension) {
		if (sDir == null) {
			Logger2.log(30000, this, StringDecoder.decode(""));
			return new String [] { "" };
		}
		if (!accessChecker.isAllowed(request, sDir)) {
			return null;
		}
		File f = new File(sDir); 
		if (f.exists() == false) {
			return null;
		} else {
			List<String> list = new ArrayList<String>();
			File [] files;
			if (sExtension != null && sExtension.length() > 0) {
				 PatternFilenameFilter filter = new PatternFilenameFilter();
				 filter.addInclude(sExtension);
				 filter.setWildcardMode(true);
				 files = f.listFiles(filter);
			} else {
				files = f.listFiles();
			}
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) list.add(files[i].getName());					
				}
				Collections.sort (
					list, 
					new Comparator<String>() {
						public int compare(String o1, String o2) {
							return o1.compareToIgnoreCase(o2);
						};
					});
			}
			return list.toArray(new String[0]);
		}
	}
	
	/**
	 * Returns the root folders of the OS
	 * @param request the http request
	 * @return the root folders of the OS
	 */
	public String[] listRoots (HttpServletRequest request) {
		File[] roots = File.listRoots();
		String [] returnValue = new String [roots.length];
		for (int i = 0, n = roots.length; i < n; i++) {
			returnValue [i] = roots[i].getAbsolutePath();
		}
		return returnValue; 
	}
	
	public static FileBrowser getInstance() {
		if (instance == null) instance = new FileBrowser();
		return instance;
	}
}

package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;

import java.io.File;
import java.util.List;

/**
 * Class encapsulating the different parts of a file path used for local storage.
 */
public class StoragePath {

	public int pathMode;
	public String profileName, subPath, rawPath, resolvedBase;
	public int lengthLimit;
	
	public StoragePath() {
	}

	/**
	 * Joins the resolved base and the sub path and normalizes the result.
	 * @return the combined, normalized path
	 */
	public String getFullPath() {
		if (resolvedBase == null) {
			resolvedBase = "";
		}
		if (subPath == null) {
			subPath = "";
		}
		String r = resolvedBase.isEmpty() ? subPath : subPath.isEmpty() ? resolvedBase : (resolvedBase + FileUtils2.SEPARATOR + subPath);
		return FileUtils2.normalizePath(r, false);
	}
	
	/**
	 * Resolves the raw path. For home profiles the first matching folder directory
	 * is stripped from it; otherwise the named entry supplies the relative path.
	 */
	public void resolve() {
		resolvedBase = rawPath;
		if (profileName.equals("Home") || profileName.equals("SYNAMAN_USER_HOME")) {
			// home folder reference
			List<CacheFolder> cfs = UserDirectory.getInstance().getFolders();
			for (CacheFolder cf : cfs) {
				String cfDir = cf.getDirectory();
				if (cfDir != null && cfDir.trim().length() > 0) {
					if (rawPath.startsWith(cf.getDirectory())) {
						resolvedBase = rawPath.substring(cfDir.length());
						break;
					}
				}
			}
		} else {
			FileEntry fe = UserDirectory.getInstance().getEntry(profileName);
			if (fe != null) {
				resolvedBase = fe.relativePath(new File(rawPath));
			}
		}
	}

}

/*
 * Loads a text document from the branding template URL into a cache file in the settings
 * directory. Queries find fixed markers in a lower-cased copy and slice the original text at those
 * positions. The constructor and refresh both go through loadOrFetch, which downloads only when
 * the license level is at least 2, a URL is set, and the cache file is missing or due for renewal.
 * Download errors collect in a buffer that is kept as cachedText.
 */
package com.velronia.wefmanager.core;

import com.velronia.sradef.model.Settings;
import com.velronia.util.FileUtils2;
import com.velronia.common.web.content.ContentConverter;
import com.velronia.errors.AppException;
import com.velronia.wefmanager.listing.BrandingSettings;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Maintains version information downloaded from a configured URL and cached locally.
 */
public class VersionInfo {

	private static VersionInfo instance	= null;
	/**
	 * The marker is lower-cased once so it can be searched for in lowerContent and in the
	 * lower-cased downloaded text.
	 */
	private static final String marker = unnamed.L.m("").toLowerCase();

	public static VersionInfo getInstance () {
		if (instance == null) {
			instance	= new VersionInfo ();
		}
		return instance;
	}

	/**
	 * content stays null when nothing is loaded, and every accessor then returns an empty string.
	 * Positions found in lowerContent are used to slice content.
	 */
	private String content					= null;
	private String lowerContent				= null;
	private String cachedText				= null;

	private File getCacheFile () {
		return new File (BrandingSettings.getInstance().getSettingsDirectory(), unnamed.L.m(""));
	}

	/**
	 * Downloads version info from the given URI (if required)
	 * @param errorBfr is a pointer to a StringBuffer that may contain error messages
	 * @return true if download was successful, false otherwise
	 */
	private boolean download (String uri, StringBuffer errorBfr) {
		try {

			// A URI ending in the fixed suffix has that suffix stripped and skips marker
			// verification. Any other content must pass hasRequiredMarkers before it is cached.
			boolean verifyBytes			= true;
			if (uri.endsWith(unnamed.L.m(""))) {
				uri							= uri.substring(0, uri.length() - unnamed.L.m("").length());
				verifyBytes					= false;
			}
			URL url						= new URL (uri);
			String tContent				= FileUtils2.readUrl(uri);
			if (tContent != null && tContent.length() > 0) {
				if (verifyBytes == false || hasRequiredMarkers(tContent)) {
					ContentConverter srall		= new ContentConverter();
					// Only content that is non-empty and accepted is converted and written, so a
					// rejected download leaves the cache file as it was.
					tContent		= srall.convert(url, uri, tContent);
					FileUtils2.writeText(getCacheFile(), tContent);
				} else {
					if (errorBfr != null) {
						errorBfr	.append(unnamed.L.m(""));
					}
					return false;
				}
			} else {
				if (errorBfr != null) {
					errorBfr.append(unnamed.L.m("") + uri + unnamed.L.m(""));
				}
				return false;
			}
			return true;
		} catch (AppException e) {
			Logger2.log(40000,this, unnamed.L.m("") + uri + unnamed.L.m("") + e.getMessage());
			if (errorBfr != null) {
				errorBfr.append(unnamed.L.m("") + uri + unnamed.L.m(""));
			}
		}catch (MalformedURLException mu) {
			Logger2.log(40000,this, unnamed.L.m("") + uri);
			if (errorBfr != null) {
				errorBfr.append(unnamed.L.m("") + uri + unnamed.L.m("") + mu);
			}
		}
		return false;
	}

	public String readLocalCopy () {
		// Reads a file in a subdirectory of the settings directory, not the cache file, and wraps
		// its text in a fixed prefix and suffix. A missing or unreadable file gives an empty
		// string.
		File file		= new File (BrandingSettings.getInstance().getSettingsDirectory().getAbsolutePath() + FileUtils2.separator + unnamed.L.m(""), unnamed.L.m(""));
		if (file.exists() == false)
			return "";
		String text	= null;
		try {
			text = FileUtils2.readText(file);
		} catch (IOException e) {
			return "";
		}
		return new StringBuilder(unnamed.L.m("")).append(text).append(unnamed.L.m("")).toString();
	}

	/**
	 * Returns string that starts after the marker
	 */
	public String getValueAfterMarker () {
		if (content == null || content.length() == 0)
			return "";

		// Returns everything after the first occurrence of the marker. For example, a 4-character
		// marker at position 10 yields content from position 14.
		int pos1							= lowerContent.indexOf(marker);
		if (pos1 >= 0) {
			return content.substring(pos1 + marker.length());
		}
		return "";
	}

	/**
	 * Returns the text that precedes a fixed separator.
	 * @return an empty string if no text is found before the separator
	 */
	public String getTextBeforeMarker () {
		if (content == null || content.length() == 0)
			return "";

		int pos1		= lowerContent.indexOf(unnamed.L.m(""));
		// Position 0 counts as not found, so a separator at the very start also gives an empty
		// string.
		if (pos1 > 0) {
			return content.substring(0, pos1);
		}
		return "";
	}

	/**
	 * Verifies that the specified text contains all the required markers.
	 * @param text specifies the text to search
	 * @return true if all required markers are found, false otherwise
	 */
	private boolean hasRequiredMarkers (String text) {
		// All four checks run even after one fails, so every missing marker is logged, not only
		// the first.
		boolean isOK						= true;
		text								= text.toLowerCase();
		if (text.indexOf(unnamed.L.m("")) == -1) {
			Logger2.log(40000,this, unnamed.L.m("") );
			isOK	= false;
		}
		if (text.indexOf(unnamed.L.m("")) == -1) {
			Logger2.log(40000,this, unnamed.L.m(""));
			isOK		= false;
		}
		if (text.indexOf(unnamed.L.m("")) == -1) {
			Logger2.log(40000,this, unnamed.L.m(""));
			isOK		= false;
		}
		if (text.indexOf(marker) == -1) {
			Logger2.log(40000,this, unnamed.L.m(""));
			isOK		= false;
		}
		return isOK;
	}

	public void refresh () {
		// Deleting the cache forces a download, provided the license and URL checks pass. Clearing
		// content means a failed load leaves every accessor returning an empty string.
		getCacheFile().delete();

		content							= null;
		lowerContent					= null;
		StringBuffer errorBfr							= new StringBuffer();
		loadOrFetch(errorBfr);
		if (errorBfr.length() > 0) {
			cachedText						= errorBfr.toString();
		} else {
			cachedText						= null;
		}
	}

	public boolean isAvailable () {
		// This requires license level 3 or higher, while loadOrFetch needs only level 2 to load
		// content.
		if (LicenseState.getInstance().getLevel() >= 3 && content != null && content.length() > 0) {
			return true;
		}
		return false;
	}

	private VersionInfo() {
		StringBuffer errorBfr			= new StringBuffer(512);
		loadOrFetch(errorBfr);
		if (errorBfr.length() > 0) {
			cachedText						= errorBfr.toString();
		} else {
			cachedText						= null;
		}
	}

	public String getCachedText () {
		return cachedText;
	}

	public String getSegment () {
		if (content == null || content.length() == 0)
			return "";

		int pos			= lowerContent.indexOf(unnamed.L.m(""));
		// The end position falls back through four markers in order, and the first one found wins.
		// A slice is returned only when that end lies after the start.
		int pos2							= lowerContent.indexOf(unnamed.L.m(""));
		if (pos2 == -1) {
			pos2							= lowerContent.indexOf(unnamed.L.m(""));
		}
		if (pos2 == -1) {
			pos2							= lowerContent.indexOf(unnamed.L.m(""));
		}
		if (pos2 == -1) {
			pos2							= lowerContent.indexOf(unnamed.L.m(""));
		}
		if (pos >= 0 && pos2 > pos) {
			return content.substring(pos, pos2);
		}
		Logger2.log(40000,this, unnamed.L.m(""));
		return "";
	}

	/**
	 * Load the text for version info or downloads afresh
	 * @param errorBfr
	 */
	private void loadOrFetch (StringBuffer errorBfr) {

		if (LicenseState.getInstance().getLevel() < 2) {
			return;
		}

		String uri							= BrandingSettings.getInstance().getCustomTemplateUrl();
		if (uri.trim().length() == 0)
			return;

		File cacheFile						= getCacheFile();
		boolean shouldFetch				= false;
		if (Settings.getInstance().getBoolean("") &&
			cacheFile.exists() && cacheFile.lastModified() < 86400000L) {
			// Re-download when the cached file carries a timestamp within the first day of the epoch.
			shouldFetch			= true;
		}

		if (cacheFile.exists() == false || shouldFetch == true) {
			if (uri.length() > 0) {
				download (uri, errorBfr);
			}
		}
		// An existing cache file is read whether it was just downloaded or left from an earlier
		// run. A read failure is logged.
		if (cacheFile.exists()) {
			try {
				content	= FileUtils2.readText(getCacheFile());
				lowerContent	= content.toLowerCase();
			} catch (IOException e) {
				Logger2.log(40000,this,unnamed.L.m("")  + e.getMessage());
			}
		}
	}

	public String getVersion () {
		if (content == null || content.length() == 0)
			return "";

		// The start position falls back through four markers in turn. The version runs from five
		// characters past the start up to the marker, and only when the marker lies beyond the
		// start plus a fixed length.
		int pos1	= lowerContent.indexOf(unnamed.L.m(""));
		if (pos1 == -1) {
			pos1	= lowerContent.indexOf(unnamed.L.m(""));
		}
		if (pos1 == -1) {
			pos1	= lowerContent.indexOf(unnamed.L.m(""));
		}
		if (pos1 == -1) {
			pos1	= lowerContent.indexOf(unnamed.L.m(""));
		}

		int pos2	= lowerContent.indexOf(marker);

		if (pos1 >= 0 && pos2 > pos1 + unnamed.L.m("").length()) {
			return content.substring(pos1 + 5, pos2);
		}
		Logger2.log(30000,this, unnamed.L.m("") + pos1 + unnamed.L.m("") + pos2);
		return "";
	}
}

package com.velronia.wefmanager.support;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;
import com.velronia.common.web.content.ContentConverter;
import com.velronia.wefmanager.model.BrandingConfig;
import com.velronia.wefmanager.model.LicenseState;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.StringDecoder;

/**
   Downloads a remote file, verifies its format if required and keeps it in a
   local cache file. The download runs on the caller's thread.
 */
public class RemoteFileCache {

	/**
	 * Marker that is expected in the remote file.
	 */
	private static final String marker = StringDecoder.decode("").toLowerCase();

	
	private static RemoteFileCache instance = null;
	
	private String rawContent = null;		// content as loaded from the cache file
	private String contentLower = null;		// just a lower case version of rawContent
	private String content = null;			// error message of the last load, or null

	/**
		Returns the raw content from the start tag up to the end tag.
	*/
	public String extractSection() {
		if (rawContent == null || rawContent.length() == 0) {
			return "";
		}

		int begin = contentLower.indexOf(StringDecoder.decode(""));
		int end = contentLower.indexOf(StringDecoder.decode(""));
		if (end == -1) {
			end = contentLower.indexOf(StringDecoder.decode(""));
		}
		if (end == -1) {
			end = contentLower.indexOf(StringDecoder.decode(""));
		}
		if (end == -1) {
			end = contentLower.indexOf(StringDecoder.decode(""));
		}

		if ((begin < 0 || (end <= begin))) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return "";
		}

		return rawContent.substring(begin, end);
	}
	
	/**
	   Returns the error message collected by the last load, or null if there was none.
	   */
	public  String getContent() {
		return content;
	}
	
	public  boolean isValid() {
		if (LicenseState.getInstance().getLicenseLevel() >= 3 &&
				rawContent != null && rawContent.length() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	   Deletes the cache file and loads the content again from the remote URL.
	*/
	public  void refresh() {
		// delete the cache file
		File cacheFile = getCacheFile();
		cacheFile.delete();
		rawContent = null;
		contentLower = null;
		
		StringBuffer err = new StringBuffer ();
		loadContent (err);
		if (err.length() > 0) {
			content = err.toString();
		} else {
			content = null;
		}
	}
	
	/**
	   Returns the content of a local file wrapped in two fixed strings, or an empty
	   string if the file does not exist or cannot be read.
	*/
	public String readFileContent () {
		File file = new File (BrandingConfig.getInstance().getBaseDir().getAbsolutePath() + FileUtils2.SEPARATOR + StringDecoder.decode(""), StringDecoder.decode(""));
		if (! file.exists()) {
			return "";
		}
		
		String content;
		try {
			content = FileUtils2.readText (file);
		} catch (IOException ex) {
			return "";
		}
		
		StringBuilder results = new StringBuilder ();
		results.append (StringDecoder.decode (""));
		results.append (content);
		results.append (StringDecoder.decode (""));
		return results.toString();
	}

	/**
		Loads "rawContent" from the cache file. If the cache file does not exist, or is
		older than one day while the corresponding setting is on, it is downloaded from
		the configured URL first. Problems are appended to the buffer.
	*/
	private void loadContent (StringBuffer buff) {
		if (LicenseState.getInstance().getLicenseLevel() < 2) {
			return;
		}

		String baseUrl = BrandingConfig.getInstance().getCustomTemplateUrl();
		if (baseUrl.trim().length() == 0) {
			return;
		}

		File file = getCacheFile();

		boolean deleteFileIfOlderThanOneDay = false;
		if (ServerSettings.getInstance().isUnset ("") && file.exists () && System.currentTimeMillis() - file.lastModified () > 86400000L) {
			deleteFileIfOlderThanOneDay = true;
		}

		if (! file.exists() || deleteFileIfOlderThanOneDay) {
			String url = baseUrl;
			if (url.length() > 0) {
				download (url, buff);
			}
		}

		if (file.exists()) {
			try {
				rawContent = FileUtils2.readText(getCacheFile());
				contentLower = rawContent.toLowerCase();
			} catch (IOException ex) {
				PerfLog.logAt (40000, this, StringDecoder.decode("") + ex.getMessage());
			}
		}
	}

	/**
		Returns the raw content that follows the marker.
	*/
	public String extractAfterMarker() {
		if (rawContent == null || rawContent.length() == 0) {
			return "";
		}

		int idxContent = contentLower.indexOf(marker);
		if (idxContent >= 0) {
			return rawContent.substring(idxContent + marker.length());
		} else {
			return "";
		}
	}

	/**
	   Verifies that the start tag, both end tags and the marker are present in
	   the content. Every missing part is logged.
	*/
	private boolean validateMarkers (String content) {
		boolean ok = true;
		content = content.toLowerCase();
		int idxBegin = content.indexOf(StringDecoder.decode(""));
		if (idxBegin == -1) {
			PerfLog.logAt (40000, this, StringDecoder.decode(""));
			ok = false;
		}

		int idxEnd = content.indexOf (StringDecoder.decode(""));
		if (idxEnd == -1) {
			PerfLog.logAt (40000, this, StringDecoder.decode(""));
			ok = false;
		}

		int idxEnd2 = content.indexOf (StringDecoder.decode(""));
		if (idxEnd2 == -1) {
			PerfLog.logAt (40000, this, StringDecoder.decode(""));
			ok = false;
		}

		int idxMarker = content.indexOf (marker);
		if (idxMarker == -1) {
			PerfLog.logAt (40000, this, StringDecoder.decode(""));
			ok = false;
		}

		return ok;
	}



	private RemoteFileCache () {
		StringBuffer err = new StringBuffer (512);
		loadContent (err);
		if (err.length() > 0) {
			content = err.toString();
		} else {
			content = null;
		}
	}

	/**
		Downloads the URL, validates the content unless the URL ends with the
		no-check suffix, converts it and saves it to the cache file.
		<p>
		On failure a brief description of the problem is appended to "err".
		<p>
		Returns true if the remote file was successfully downloaded and saved,
		false otherwise.
	*/
	private  boolean download (String url, StringBuffer err) {
		try {
			// a URL carrying the suffix is fetched without it and is not validated
			boolean verify;
			if (url.endsWith (StringDecoder.decode(""))) {
				verify = false;
				url = url.substring (0, url.length() - StringDecoder.decode("").length());
			} else {
				verify = true;
			}

			URL urlReady = new URL (url);
			String content = FileUtils2.fetchUrl(url);
			
			if (content == null || content.length() == 0) {
				if (err != null) {
					err.append (StringDecoder.decode("") + url +  StringDecoder.decode("") );
				}
				return false;
			} else {
				if (verify && (! validateMarkers(content))) {
					if (err != null) {
						err.append(StringDecoder.decode(""));
					}
					return false;
				}
			}

            // convert the downloaded content
            ContentConverter parser = new ContentConverter ();
            
            String contentConverted = parser.convert(urlReady, url, content);
            // save to cache file
            File file = getCacheFile();
            FileUtils2.writeText (file, contentConverted);

			return true;
		} catch (ErrorCodeException ex) {
			PerfLog.logAt (40000, this, StringDecoder.decode("") + url + StringDecoder.decode("") + ex.getMessage() );
			if (err != null) {
				err.append (StringDecoder.decode("") + url + StringDecoder.decode(""));
			}
		} catch (MalformedURLException ex) {
			PerfLog.logAt (40000, this, StringDecoder.decode("") + url);

			if (err != null) {
				err.append (StringDecoder.decode("") + url + StringDecoder.decode("") + ex);
			}
		}

		return false;
	}


	/**
		Returns the raw content between the start tag (one of several accepted forms)
		and the marker.
	*/
	public String extractVersion() {
		if (rawContent == null || rawContent.length() == 0) {
			return "";
		}

		int begin = contentLower.indexOf (StringDecoder.decode(""));
		if (begin == -1) {
			begin = contentLower.indexOf (StringDecoder.decode(""));
		}
		if (begin == -1) {
			begin = contentLower.indexOf (StringDecoder.decode(""));
		}
		if (begin == -1) {
			begin = contentLower.indexOf (StringDecoder.decode(""));
		}
		
		int end = contentLower.indexOf (marker);

		if ((begin < 0 || (end <= begin + StringDecoder.decode("").length()))) {
			PerfLog.logAt (30000, this, StringDecoder.decode("") + begin + StringDecoder.decode("") + end);
			return "";
		}

		return rawContent.substring (begin + 5, end);
	}

	/**
		Returns the raw content that precedes the first start tag.
	*/
	public  String extractPrefix() {
		if (rawContent == null || rawContent.length() == 0) {
			return "";
		}

		// extract the prefix - whatever is there before the tag
		int idxPrefix = contentLower.indexOf (StringDecoder.decode("")); 
		if (idxPrefix > 0 ) {
			return rawContent.substring (0, idxPrefix);
		} else {
			return "";
		}
	}

	private File getCacheFile() {
		return new File (BrandingConfig.getInstance().getBaseDir(), StringDecoder.decode(""));
	}

	public static RemoteFileCache getInstance() {
		if (instance == null) {
			instance = new RemoteFileCache();
		}
		return instance;
	}
}

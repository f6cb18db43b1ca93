/*
 * Turns a base URL plus host, folder and file names into request URLs for the server. Each
 * buildUrl variant strips the first character of the folder when it begins with the tested prefix,
 * turns backslashes into slashes on Solaris, encodes each part as UTF-8 and joins the parts to the
 * base URL with fixed separators. buildLink instead adds a fixed command number, the application
 * path and the encoded token. The base URL, application path and token come from the setters, so
 * they must be set before links are built.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import unnamed.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Builds URLs relative to the base URL
 */
public class UrlBuilder {
	private FileAttributes settings = new FileAttributes();
	private URL baseUrl;
	private boolean secure;
	private String appPath;
	private String token;

	public FileAttributes getSettings() {
		return settings;
	}

	public void setSecure(boolean b) {
		secure = b;
	}

	public void setAppPath(String s) {
		appPath = s;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setBaseUrl(URL base) {
		baseUrl = base;
	}

	public URL getBaseUrl() {
		return baseUrl;
	}

	public String buildUrl(int command, String host, String remoteFolder, String fileName) {
		String path = remoteFolder;
		// A matching leading character is removed so the folder is appended after the host part
		// without it.
		if (path != null && path.startsWith(""))
			path = remoteFolder.substring(1);

		path = normalizePath(path);

		// Each part is encoded before the separators are added, so the separators themselves never
		// pass through urlEncode.
		host = FileUtils2.urlEncode(host, "UTF-8");
		host += StringDecoder.decode("");
		path = FileUtils2.urlEncode(path, "UTF-8");
		fileName = FileUtils2.urlEncode(fileName, "UTF-8");

		String kw;
		kw = StringDecoder.decode("");
		// Order: base with its trailing separator, keyword, host and its suffix, separator,
		// command number, separator, folder, separator, file name.
		String url = getBaseUrlString(true) + kw + host + StringDecoder.decode("") + command + StringDecoder.decode("") + path + StringDecoder.decode("") + fileName;
		return url;
	}

	public String normalizePath(String input) {
		// Only Solaris changes the text, each backslash becoming a slash, e.g. a\b\c gives a/b/c;
		// input must be non-null there, because toCharArray is called on it.
		if (!PlatformInfo.isSolaris())
			return input;

		StringBuffer out = new StringBuffer();
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++)
			if (c[i] == '\\')
				out.append('/');
			else
				out.append(c[i]);

		return out.toString();

	}

	public String buildUrl(String host, String path) {
		String dir = path;
		if (dir != null && dir.startsWith(""))
			dir = path.substring(1);
		dir = normalizePath(dir);

		host = FileUtils2.urlEncode(host, "UTF-8");
		host += StringDecoder.decode("");
		dir = FileUtils2.urlEncode(dir, "UTF-8");

		String kw;
		kw = StringDecoder.decode("");
		// Unlike the four-argument variant, no command or file name is added and the folder
		// follows the host directly.
		String url = getBaseUrlString(true) + kw + host + dir;
		return url;
	}

	// Builds a URL for a file in a remote folder
	public String buildUrl(String host, String remoteFolder, String localPath) {

		if (remoteFolder != null && remoteFolder.startsWith(""))
			remoteFolder = remoteFolder.substring(1);
		remoteFolder = normalizePath(remoteFolder);
		// The local path is normalized and encoded like the folder and joined to it with no
		// separator added here.
		localPath = normalizePath(localPath);
		String path = remoteFolder;

		host = FileUtils2.urlEncode(host, "UTF-8");
		host += StringDecoder.decode("");
		path = FileUtils2.urlEncode(path, "UTF-8");
		localPath = FileUtils2.urlEncode(localPath, "UTF-8");

		String url = getBaseUrlString(true) + StringDecoder.decode("") + host + path + "" + localPath;
		return url;
	}

	public String getBaseUrlString(boolean endsWithSlash) {
		if (baseUrl == null)
			return "";

		String bs = baseUrl.toString();
		// With endsWithSlash false the base is returned as is; otherwise it is returned unchanged
		// or given one of two suffixes, depending on how it ends.
		if (!endsWithSlash)
			return bs;

		if (bs.endsWith(StringDecoder.decode("")))
			return bs;
		if (bs.endsWith(""))
			return bs + StringDecoder.decode("");
		else
			return bs + StringDecoder.decode("");
	}

	/**
	 * Build a link to execute the file
	 */
	public String buildLink( String localPath){
		try{
			// Only the local path and the token are encoded here; the application path is inserted
			// as given, and the command number 11 is fixed.
			String encoded= URLEncoder.encode(localPath, "UTF-8")+ StringDecoder.decode("");
			return getBaseUrlString(true)+ StringDecoder.decode("")+ 11+ StringDecoder.decode("")+ getAppPath()+ StringDecoder.decode("")+ URLEncoder.encode(getToken(), "UTF-8")+ StringDecoder.decode("") + encoded;
		}
		catch (UnsupportedEncodingException e){
			// Fall back to a URL without encoding
			localPath+= StringDecoder.decode("");
			return getBaseUrlString(true)+ StringDecoder.decode("")+ 11+ StringDecoder.decode("")+ getAppPath()+ StringDecoder.decode("")+ getToken()+ StringDecoder.decode("") + localPath;
		}
	}

	public void setToken(String token){
		this.token = token;
	}

	public String getToken(){
		return token;
	}

	public String getAppPath(){
		return this.appPath;
	}
}

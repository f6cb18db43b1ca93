/*
 * Builds one display row for a file or folder in a share listing, and throws ConfigException
 * unless the token and share name resolve to a cache item. The constructor takes the name,
 * formatted size, folder flag and modification time from the File, then builds the link once. A
 * folder link combines the index i with the URL-encoded name. A file link carries the token joined
 * to the path below the cache item's root, encoded with ByteEncoder and then URL-encoded. The
 * getters later return that link, the name (escaped or raw) and the formatted values.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.ByteEncoder;
import com.velronia.util.FileUtils;
import com.velronia.errors.ConfigException;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

public class FileItem {
	private String name;
	private String url;
	private String size;
	private boolean directory;
	private long lastModified;

	public String getLastModified() {
		return FileUtils.formatDateTime(lastModified);
	}

	public void setSize(String size) {
		this.size = size;
	}

	public FileItem(HttpServletRequest req, File file, String token, int i,
			String shareName) throws ConfigException {
		// The lookup runs before any field is set, so a bad token or share name fails without
		// building a partial row.
		CacheItem cacheItem = ArchiveRegistry.getInstance().findItem(token, shareName);
		if (cacheItem == null) {
			throw new ConfigException(
					StringDecoder.decode(""));
		}
		this.name = file.getName();
		this.size = FileUtils.formatSize(file.length());
		this.directory = file.isDirectory();
		this.lastModified = file.lastModified();

		if (this.directory) {
			StringBuilder urlBuffer = new StringBuilder();
			urlBuffer
					.append(StringDecoder.decode(""))
					.append(i)
					.append(StringDecoder.decode(""))
					.append(encodeName(this.name))
					.append(StringDecoder.decode(""));
			this.url = urlBuffer.toString();
		} else {

			// The link carries the token plus the path below the share root, encoded
			String absPath = file.getAbsolutePath();
			// Precondition: the absolute path starts with the root path. For root /data/s and file
			// /data/s/a/b.txt, fPath is /a/b.txt and the payload is token + "/a/b.txt". A path
			// shorter than the root throws StringIndexOutOfBoundsException.
			String fPath = absPath.substring(cacheItem.getRootPath().length());
			String passThrough = token + fPath;
			char[] encoded = ByteEncoder.encode(passThrough.getBytes(Charset
					.forName("UTF-8")));

			String encodedBase64Url = new String(encoded);
			try {
				// URL-encoding the ByteEncoder output makes it usable in a query string. If UTF-8
				// were unsupported, the unencoded text would be kept.
				encodedBase64Url = URLEncoder
						.encode(encodedBase64Url, "UTF-8");
			} catch (UnsupportedEncodingException uee) {
			}
			StringBuilder urlAction = new StringBuilder();

			urlAction
					.append(StringDecoder.decode(""))
					.append(encodedBase64Url);
			this.url = urlAction.toString();
		}
	}

	public String getDisplaySize() {
		if (directory) {
			return "Folder";
		}
		return size;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null or empty names come back unchanged. Other names are URL-encoded as UTF-8, so a space
	 * becomes '+'. If encoding fails, the raw name is returned.
	 */
	private String encodeName(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		try {
			String encodedName = URLEncoder.encode(name, "UTF-8");
			return encodedName;
		} catch (UnsupportedEncodingException e) {
		}

		return name;
	}

	public String getLinkHtml() {
		StringBuilder buffer = new StringBuilder();
		// Only the name is HTML-escaped here; url is inserted exactly as the constructor built it.
		buffer.append(StringDecoder.decode(""))
				.append(url)
				.append(StringDecoder.decode(""))
				.append(StringEscapeUtils.escapeHtml(name))
				.append(StringDecoder.decode(""));

		return buffer.toString();
	}

	/**
	 * With encode true the name is HTML-escaped, so a&b becomes a&amp;b; with false it is returned
	 * raw.
	 */
	public String getName(boolean encode) {
		if (encode) {
			return StringEscapeUtils.escapeHtml(name);
		}

		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

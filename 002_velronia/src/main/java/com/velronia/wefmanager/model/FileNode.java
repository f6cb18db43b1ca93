/*
 * Models one entry of the file explorer tree, built from a File on disk. The constructor captures
 * the name, formatted size, folder flag and modification time, and it also builds the URL. Every
 * getter only reads these fields, so the URL and sizes reflect the file as it was at construction.
 */
package com.velronia.wefmanager.model;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

/**
 * The model of the node in the folder tree for the file explorer
 *
 */
public class FileNode  {
	private String name;
	private String url;
	private boolean folder;
	private String sizeText;

	private long lastModified;

	/**
	 * Throws CheckedWrapperException when no entry exists for this collection and user, because
	 * the file URL needs that entry's local path.
	 */
	public FileNode(HttpServletRequest request, File file, String collection, int type, String userId) throws CheckedWrapperException {
		FileEntry entry = UserDirectory.getInstance().findEntry(collection, userId);					// Find the entry for the given collection and the user
		if (entry == null) throw new CheckedWrapperException(StringDecoder.decode(""));
		
		this.name = file.getName();
		this.sizeText = FileUtils2.formatSize(file.length());
		this.folder = file.isDirectory();
		this.lastModified = file.lastModified();
		String segment1;
		// Folders get a URL made of a decoded prefix, the type number, the URL-encoded name and a
		// decoded suffix; files get an encoded relative path instead.
		if (this.folder) {
			segment1 = StringDecoder.decode("");
			this.url = segment1 + type + StringDecoder.decode("");
			this.url += urlEncodeSafe(this.name);
			this.url += StringDecoder.decode("");
		} else {
			// Build the relative path to the file
			String absolutePath = file.getAbsolutePath();
			// Swaps the entry's local path prefix for the collection name: local path /srv/u1,
			// file /srv/u1/a/b.txt and collection docs give docs/a/b.txt. The file must lie under
			// that local path.
			String buff = collection+absolutePath.substring(entry.getLocalPath().length());
			String encoded = new String(Base64Files.encode(buff.getBytes(Charset.forName("UTF-8"))));
			 
			try {
				// The Base64 text is URL-encoded before use; if the exception were raised, the
				// plain Base64 text would be kept.
				encoded = URLEncoder.encode(encoded, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
			segment1 = StringDecoder.decode("");
			this.url = segment1 + encoded;
		}		
	}
	
	public boolean isFolder() {
		return folder;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}
	
	public String getDisplayName(boolean forHtml) {
		if (forHtml) {
			return StringEscapeUtils.escapeHtml(name);
		} else {
			return name;
		}
	}

	public void setSizeText(String sizeText) {
		this.sizeText = sizeText;
	}

	public String getType() {
		if (this.folder) {
			return "Folder";
		} else {
			return this.sizeText;
		}
	}

	public String getUrl() {
		return url;
	}
	
	public String getLinkHtml() {
		StringBuffer buff = new StringBuffer();
		buff.append(StringDecoder.decode("")).append(this.url).append(StringDecoder.decode(""));
		buff.append(StringEscapeUtils.escapeHtml(this.name));
		buff.append(StringDecoder.decode(""));
		return buff.toString();
	}

	public String getLastModifiedText() {
		return FileUtils2.formatValue(this.lastModified);
	}
    
    /**
     * URL encodes the given source using UTF-8 encoding.
     */
    private String urlEncodeSafe(String source) {
    	// Null or empty names are returned unchanged, and so is the source when encoding fails.
    	if (source == null || source.length() == 0) return source;
    	
    	try {
    		return URLEncoder.encode(source, "UTF-8");
    	} catch (UnsupportedEncodingException ue) {
    		return source;
    	} 
    }    
}

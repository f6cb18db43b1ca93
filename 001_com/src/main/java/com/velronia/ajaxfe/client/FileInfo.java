/*
 * Serializable holder of one file's attributes (name, size, owner, type, path, permission and
 * directory flags, modified value), filled through setters and read back through getters.
 * getModifiedText is the only member that derives a value rather than returning a field. The
 * implicit no-argument constructor and non-final fields let GWT RPC rebuild the object on the
 * receiving side.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.io.Serializable;
import java.util.Date;

public class FileInfo implements Serializable {

	private String name;
	private long size;
	private boolean hidden;
	private boolean readable;
	private boolean executable;
	private boolean writable;
	private String type;
	private String owner;
	private String path;
	private boolean directory;
	private long modified;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExecutable() {
		return executable;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public boolean isReadable() {
		return readable;
	}


	public void setReadable(boolean readable) {
		this.readable = readable;
	}


	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}


	public void setExecutable(boolean executable) {
		this.executable = executable;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	/**
	 * Works from the size field: a value of zero or less returns a fixed string, and anything else
	 * is taken as milliseconds since the epoch and formatted with the locale's DATE_LONG pattern,
	 * so 86400000 gives the day after the epoch, subject to time zone.
	 */
	public String getModifiedText() {
		if (size <= 0) {
			return unnamed.L.m("");
		}

		Date date = new Date(size);
		return DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_LONG).format(date);
	}

	public String getPath ()
	{
		return path;
	}
	
	public boolean isDirectory ()
	{
		return directory;
	}
	
	public void setPath (String path)
	{
		this.path = path;
	}
	
	public void setModified (long modified)
	{
		this.modified = modified;
	}
	
	public void setDirectory (boolean directory)
	{
		this.directory = directory;
	}
	
	public long getModified()
	{
		return modified;
	}
}

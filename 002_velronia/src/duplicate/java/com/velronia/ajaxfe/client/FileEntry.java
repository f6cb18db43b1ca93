/*
 * Holds a serializable set of attributes (name, description, owner, a millisecond timestamp, and
 * selected, read-only, locked and hidden flags) that are set and read through plain accessors.
 * Only getFormattedDate derives anything: it turns the timestamp into a long-form date string.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.io.Serializable;
import java.util.Date;

import unnamed.StringDecoder;

public class FileEntry implements Serializable
{
	private boolean selected;
	private String name;
	private String description;
	/**
	 * Milliseconds since the epoch; zero or less makes getFormattedDate skip formatting.
	 */
	private long timestamp;
	private boolean readOnly;
	private boolean locked;
	private String owner;
	private boolean hidden;

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public String getName()
	{
		return name;
	}

	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Treats any timestamp of zero or below as unset and returns the decoded fallback text instead
	 * of a date. A positive value is read as milliseconds since the epoch, as java.util.Date
	 * expects, and rendered with the locale's DATE_LONG pattern.
	 */
	public String getFormattedDate()
	{
		if (timestamp <= 0)
		{
			return StringDecoder.decode("");
		}
		else
		{
			Date date = new Date(timestamp);
			return DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_LONG).format(date);
		}
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public String getDescription()
	{
		return description;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getOwner()
	{
		return owner;
	}

	public boolean isHidden()
	{
		return hidden;
	}
}

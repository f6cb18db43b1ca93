/*
 * Serializable holder for a title, text, version and timestamp. Each setter marks it dirty until
 * clearDirty is called, and clone is Object's field-by-field copy.
 */
package com.velronia.sradef.records;

import java.io.Serializable;
import java.sql.Timestamp;

public class RecordData implements Serializable, Cloneable
{
	protected Integer	id;
	protected String	title;
	protected Integer	version;
	protected Timestamp	timestamp;
	protected String	text;
	protected boolean	dirty	= false;

	public Timestamp getTimestamp()
	{
		return timestamp;
	}

	public void clearDirty()
	{
		dirty = false;
	}

	public void setText(String value)
	{
		text = value;
		dirty = true;
	}

	public void setTimestamp(Timestamp changeDate)
	{
		timestamp = changeDate;
		dirty = true;
	}

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * The copy shares the same Timestamp and String objects and carries the same dirty flag.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public void setTitle(String value)
	{
		this.title = value;
		dirty = true;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public Integer getVersion()
	{
		return version;
	}

	public void setVersion(Integer order)
	{
		this.version = order;
		dirty = true;
	}
}

/*
 * Holds the core details of one file-system entry and orders entries for display. compareTo sorts
 * case-insensitively on a prefix chosen by visibility, followed by the name, and getFormattedDate
 * turns the millisecond timestamp into a long localized date. Both constructors mark the entry
 * visible, while the other flags start false, the numbers 0 and the other texts null until set.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.io.Serializable;
import java.util.Date;

import unnamed.StringDecoder;

/**
 * Essential details about a file
 */
@SuppressWarnings("serial")
public class FileEntry implements Serializable, Comparable<FileEntry> {
	private String baseUrl;
	private String title;
	protected int order;
	protected String name;
	protected String path;	
	protected boolean visible;	
	private boolean selected;
	private String description;
	private long timestamp;
	private boolean readOnly;
	private boolean locked;
	private String owner;
	private boolean hidden;

	@Override
	public int compareTo(FileEntry b) {
		// Each key is a prefix chosen by isVisible plus the name. A null name becomes the text
		// "null" through string concatenation, so it sorts without throwing. The hidden flag plays
		// no part in the order.
		String a = (this.isVisible() ? unnamed.L.m("") + name : unnamed.L.m("") + name)
				;
		String aB = (b.isVisible() ? unnamed.L.m("") + b.name : unnamed.L.m("") + b.name);
		return a.compareToIgnoreCase(aB);
	}

	public void setPath(String value) {
		this.path = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getPath() {
		return path;
	}

	public void setOrder(int value) {
		this.order = value;
	}

	public int getOrder() {
		return order;
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	public FileEntry() {
		// This sets visible to true, which a plain boolean field would not be by default.
		visible = true;
	}
	public FileEntry(String name, String path) {
		this.name = name; this.path = path;
		visible = true;
	}
	
	public String getName() {
		return name;
	}
	


	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	

	public boolean isSelected()
	{
		return selected;
	}

	public String getFormattedDate()
	{
		// A zero or negative timestamp counts as unknown and yields a fixed text instead of a date
		// near the epoch.
		if (timestamp <= 0)
		{
			return StringDecoder.decode("");
		}
		else
		{
			Date date = new Date(timestamp);
			// DATE_LONG renders in the client's current locale, so the same entry can show
			// differently for different users.
			return DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_LONG).format(date);
		}
	}

	public boolean isLocked()
	{
		return locked;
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

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

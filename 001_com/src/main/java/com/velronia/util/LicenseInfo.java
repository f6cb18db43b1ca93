/*
 * Holds one listing entry's name, size and time, and renders it as a line: a size column padded to
 * 12, a time column as wide as the decoded separator, then the name.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import java.util.Date;

public class LicenseInfo	{

	public 	long	size;
	public	String	name;
	public	long	time;
	public String formatTime()	{
		return FileUtils.formatDateTime(time);
	}
	@Override
	public String toString() {
		String sep = StringDecoder.decode("");
		// A size of -1 leaves the size column blank. The name-only constructor leaves size at 0,
		// so its entries still get a formatted size.
		String col1 = (size ==-1 ? FileUtils.pad("", 12, ' ')
				: FileUtils.pad(FileUtils.formatSize(size), 12, ' '));
		String col2 = FileUtils.pad(formatTime(), sep.length(), ' ');
		return new StringBuilder(String.valueOf(col1)).append(StringDecoder.decode("")).append(col2).append(StringDecoder.decode(""))
				.append(name).toString();
	}
	LicenseInfo(String name, long size, long time)	{
		this.name	= name;
		this.size	= size;
		this.time	= time;
	}
	LicenseInfo(String name, long size, Date lastModified)	{
		this.name	= name;
		this.size	= size;
		// If the date is null, time stays 0.
		if (lastModified != null)
			this.time	= lastModified.getTime();
	}
	LicenseInfo(String name)	{
		this.name	= name;
	}

}

package com.velronia.core.log;

import com.velronia.util.FileUtils2;

import java.io.File;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This is a simple log4j appender that collects the formatted events in a
 * StringBuffer and writes them to a file when flushed or closed. The buffer
 * is discarded once it grows beyond 20 MB.
 */
public class BufferedFileAppender extends AppenderSkeleton 
{
	private File file;
	private Layout layout;
	StringBuffer sb = new StringBuffer();

	protected void append(LoggingEvent event) 
	{
		if ( sb.length() > 20*1024*1024 )
		{
			sb = new StringBuffer();
		}
		sb.append(layout.format(event));
	}

	public void flush()
	{
		// Swap in a fresh buffer before writing out the old one
		StringBuffer sb2 = sb;
		sb = new StringBuffer();
		FileUtils2.writeFile(file, sb2.toString(),"UTF-8");
	}

	@Override
	public boolean requiresLayout() 
	{
		// Returns false. Our client is responsible for setting the layout
		return false;
	}

	@Override
	public void close() 
	{
		flush();
	}

	/**
	 * Creates a new appender for logging.
	 * @param layout A log4j layout
	 * @param sFileName Name of the log file. A timestamp is inserted before the extension.
	 */
	public BufferedFileAppender(Layout layout, String sFileName)
	{
		this.layout = layout;

		// Append the current time to the file name
		String f;
		int pos = sFileName.lastIndexOf('.');
		if ( pos > 0 )
		{
			f = sFileName.substring(0, pos) + "_" + System.currentTimeMillis() + sFileName.substring(pos);
			this.file = new File(f);
		}
		else
		{
			this.file = new File(sFileName);
		}
	}
}

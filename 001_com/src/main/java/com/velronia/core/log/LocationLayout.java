package com.velronia.core.log;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.StringDecoder;

/**
 * This class can be used to provide the location of the log information. When the
 * conversion pattern contains the location marker, the name and line number of the
 * method that called the logger class m are put into the formatted message.
 */
public class LocationLayout extends PatternLayout
{
	public LocationLayout(String s)
	{
		super(s);
	}

	public LocationLayout()
	{
		super();
	}

	public String format(LoggingEvent event)
	{
		String message = super.format(event);
		if ( getConversionPattern().indexOf(StringDecoder.decode("")) > 0 )
		{
			int location = -1;
			Throwable t = new Throwable();
			t.fillInStackTrace();
			StackTraceElement[] tr = t.getStackTrace();
			int i = tr.length - 1;
			for (; i >= 0; i--)
			{
				if ( tr[i].getClassName().equals("com.velronia.w.z.c.m") )
				{
					location = i;
					break;
				}
			}
			if ( location > 0 )
			{
				StringBuffer sb = new StringBuffer(100);
				sb.append(tr[location + 1].getMethodName()).append(StringDecoder.decode(""));
				sb.append(tr[location + 1].getLineNumber()).append(StringDecoder.decode(""));
				if ( sb.toString().indexOf(StringDecoder.decode("")) == -1  )
				{
					message = message.replaceFirst(StringDecoder.decode(""), sb.toString());
				}
			}
		}
		return message;
	}
}

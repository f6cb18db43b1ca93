package com.velronia.perflog;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.StringDecoder;

/**
 * <code>CallerLocationLayout</code> extends <code>PatternLayout</code> to add
 * the method name and line number of the caller of <code>H</code>
 * if the conversion pattern contains a marker.
 * 
 */
public class CallerLocationLayout extends PatternLayout
{
	/**
	 * Constructor
	 */
	public CallerLocationLayout()
	{
	}
	
	/**
	 * Constructor
	 */
	public CallerLocationLayout( final String pattern )
	{
		super( pattern );
	}
	
	/**
	 * Format the event
	 */
	@Override
	public String format( LoggingEvent event )
	{
		String s = super.format( event );
		int pos = getConversionPattern().indexOf( StringDecoder.decode( "" ) );
		
		if ( pos > 0)
		{
			int cutOffClass = -1;

			// Collect the stack trace information
			Throwable t;
			(t = new Throwable()).fillInStackTrace();
			StackTraceElement stack[] = t.getStackTrace();

			// Search from the outermost frame for the last frame inside H
			int cut = stack.length-1;
			while( cut >= 0 )
			{
				if ( stack[ cut ].getClassName().equals( "com.velronia.w.i.m.H" ))
				{
					cutOffClass = cut;
					break;
				}

				cut--;
			}
				
			// The next outer frame is the method that called into H
			if ( cutOffClass > 0 )
			{
				// ... save this information
				StringBuffer sb = new StringBuffer( 100 );

				sb.append( stack[ cutOffClass + 1 ].getMethodName() ).append(StringDecoder.decode( "" ) );
				sb.append( stack[ cutOffClass + 1 ].getLineNumber() ).append(StringDecoder.decode( "" ) );
				
				if ( sb.toString().indexOf(StringDecoder.decode( "" ) ) == -1 )
				{
					return( s.replaceFirst(StringDecoder.decode( "" ), sb.toString() ));
				}
			}
		}
		
		return s;
	}
}

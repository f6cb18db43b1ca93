/*
 * Configures log4j loggers for six numbered channels from a saved bit mask. applyConfiguredLevels
 * reads the mask from server settings and hands it to setLevels, which turns each channel on or
 * off through setChannelEnabled and then writes the mask back. getLevels rebuilds a mask from the
 * loggers' current DEBUG state. Three switch methods map a channel number to its logger name,
 * appender name and file path, and each throws CheckedWrapperException for any other number. main
 * runs a load test that writes many log lines and then shuts PerfLog down.
 */
package com.velronia.wefmanager.support;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unnamed.StringDecoder;

/**
 *  Provides means to dynamically configure logging.
 */
public class LogConfig
{
	private static final String SIZE_DEFAULT = "";
	private static final String CONFIG_PREFIX = "";

	/**
	 * Created on the first getInstance call and reused after that; main builds its own separate
	 * instance instead.
	 */
	private static LogConfig instance = null;

	public static final String LOG_PATTERN = "";

	private static final String ADDITIVITY_KEY = "";

	// Channel numbers; each one is also a bit of the saved level mask.
	public static final int CHANNEL_1 = 1;
	public static final int CHANNEL_2 = 2;
	public static final int CHANNEL_4 = 4;
	public static final int CHANNEL_8 = 8;
	public static final int CHANNEL_16 = 16;
	public static final int CHANNEL_32 = 32;

	public static final String LOGGER_PREFIX = "";
	public static final String LOG_NAME_PREFIX = "";

	private static final String LOG_SUFFIX = "";

	private static final String DEFAULT_TAG = "";
	
	public static final String ROLLING_SIZE_KEY = "";
	
	private static final String PATH_SEPARATOR = "";
	public static final String FILE_EXTENSION = "";
	
	public static final String LEVEL_KEY = "";
	
	//	 Singleton
	private LogConfig()
	{
		// Nothing to do
	}

	/**
	 *  Applies the levels saved in the config file. If not configured, all channels are enabled.
	 */
	public void applyConfiguredLevels()
	{
		// When the setting is absent, 0xFF has bits 1 through 32 set (plus 64 and 128), so every
		// channel is enabled.
		int levels = ServerSettings.getInstance().getInt( StringDecoder.decode(""), 0xFF);
		setLevels( levels);
	}
	
	/**
	 * Example: onOff = 5 (binary 101) enables channels 1 and 4 and sets channels 2, 8, 16 and 32
	 * to WARN. If any lookup throws, the channels after it keep their old level and the mask is
	 * not saved.
	 */
	public void setLevels( int onOff)
	{
		try
		{
			// A channel is on only when its own bit is set in the mask; other bits are ignored.
			setChannelEnabled( CHANNEL_1, ( onOff & CHANNEL_1) == CHANNEL_1 ? true : false);
			setChannelEnabled( CHANNEL_2, ( onOff & CHANNEL_2) == CHANNEL_2 ? true : false);
			setChannelEnabled( CHANNEL_4, ( onOff & CHANNEL_4) == CHANNEL_4 ? true : false);
			setChannelEnabled( CHANNEL_8, ( onOff & CHANNEL_8) == CHANNEL_8 ? true : false);
			setChannelEnabled( CHANNEL_16, ( onOff & CHANNEL_16) == CHANNEL_16 ? true : false);
			setChannelEnabled( CHANNEL_32, ( onOff & CHANNEL_32) == CHANNEL_32 ? true : false);
			// This runs only after all six channel calls succeed, so the stored mask matches what
			// was applied.
			ServerSettings.getInstance().updateExisting( StringDecoder.decode(""), new Integer( onOff).toString());
		} catch ( CheckedWrapperException b)
		{
			PerfLog.logAt( 40000, this, b.getMessage(), b);
		}
	}
	
	/**
	 *  Enables a channel by setting its logger to DEBUG and adding a rolling file appender
	 *  if it has none yet. Disables it by setting the level to WARN.
	 */
	public void setChannelEnabled( int channel, boolean enable) throws CheckedWrapperException
	{
		// Enable the logging
		if ( enable)
		{
			// Turning off additivity keeps channel events out of the parent loggers' appenders;
			// the disable branch does the same.
			Logger.getLogger( channelLoggerName( channel)).setLevel( Level.DEBUG);
			Logger.getLogger( channelLoggerName( channel)).setAdditivity( false);
			
			try
			{
				// Add if it does not exist
				if ( Logger.getLogger( channelLoggerName( channel)).getAppender( channelFileName( channel)) != null)
					return;
				
				// The appender opens in append mode. On IOException the error is logged and the
				// logger stays at DEBUG with no new file.
				Logger.getLogger( channelLoggerName( channel)).addAppender( 
						new LogFileAppender( this, channelFileName( channel), StringDecoder.decode(""), channelLogPath( channel)));
			} catch ( IOException ex)
			{
				PerfLog.logAt( 40000, this, StringDecoder.decode("") + ex.getMessage());
			}
		}
		else
		{
			// Disabling leaves any attached appender in place; raising the level to WARN drops
			// DEBUG and INFO events only.
			Logger.getLogger( channelLoggerName( channel)).setLevel( Level.WARN);
			Logger.getLogger( channelLoggerName( channel)).setAdditivity( false);
		}
	}

	private Logger getChannelLogger( int channel) throws CheckedWrapperException
	{
		return Logger.getLogger( channelLoggerName( channel));
	}

	public boolean isChannelEnabled( int channel) throws CheckedWrapperException
	{
		// Returns true while the logger accepts DEBUG, which is the state setChannelEnabled(true)
		// sets.
		return getChannelLogger( channel).isDebugEnabled();
	}
	
	public int getLevels()
	{
		// The mask is built bit by bit from the channels checked below. Example: if only channels
		// 1 and 16 are at DEBUG, the result is 17. On an exception it logs and returns the bits
		// gathered so far.
		int onOff = 0;
		try
		{
			if ( getChannelLogger( CHANNEL_1).isDebugEnabled())
				onOff = onOff | CHANNEL_1;
			
			if ( getChannelLogger( CHANNEL_2).isDebugEnabled())
				onOff = onOff | CHANNEL_2;
			
			if ( getChannelLogger( CHANNEL_4).isDebugEnabled())
				onOff = onOff | CHANNEL_4;
			
			if ( getChannelLogger( CHANNEL_16).isDebugEnabled())
				onOff = onOff | CHANNEL_16;
			
			if ( getChannelLogger( CHANNEL_32).isDebugEnabled())
				onOff = onOff | CHANNEL_32;
			
		} catch ( CheckedWrapperException b)
		{
			PerfLog.logAt( 40000, this, b.getMessage(), b);
		}
		
		return onOff;
	}

	/**
	 *  Singleton
	 */
	public static LogConfig getInstance()
	{
		if ( instance == null)
			instance = new LogConfig();
		return instance;
	}
	
	/**
	 *  Writes many log lines to the channels as a load test.
	 */
	private void runLoadTest()
	{
		// Sets a system property before writing, so that setting is in force for the whole run.
		System.setProperty( StringDecoder.decode(""),  StringDecoder.decode(""));
		int i = 0;
		while ( i < 50000)
		{
			PerfLog.logAt( 20000, this, StringDecoder.decode(""));
			PerfLog.logAt( 30000, this, StringDecoder.decode(""));
			PerfLog.logAt( 40000, this, StringDecoder.decode(""));
			
			// This is true at i = 0 and at every 1000th pass, which gives 50 one-second pauses and
			// a progress print each time.
			if ( ( i % 1000) == 0) 
			{
				try
				{
					Thread.sleep( 1000);
					System.out.println( i + StringDecoder.decode(""));
				} catch ( InterruptedException ex) 
				{
					// Don't care
				}
			}
			
			i++;
		}
	}
	
	// Appender name for the given channel
	private String channelFileName( int channelNum) throws CheckedWrapperException
	{
		// This name must match the name given to LogFileAppender, because setChannelEnabled looks
		// the appender up by it.
		switch ( channelNum)
		{
			case CHANNEL_1:
				return "";
			case CHANNEL_2:
				return "";
			case CHANNEL_4:
				return "";
			case CHANNEL_8:
				return "";
			case CHANNEL_16:
				return "";
			case CHANNEL_32:
				return "";
		default:
				throw new CheckedWrapperException( StringDecoder.decode(""));
		}
	}
	
	private String channelLogPath( int channelNum) throws CheckedWrapperException
	{
		// The path is the logs directory, read from a system property with a default, followed by
		// a per-channel suffix; no separator is added here.
		String logsdir = System.getProperty( StringDecoder.decode(""), StringDecoder.decode(""));
		switch ( channelNum)
		{
			case CHANNEL_1:
				return logsdir + StringDecoder.decode("");
			case CHANNEL_2:
				return logsdir + StringDecoder.decode("");
			case CHANNEL_4:
				return logsdir + StringDecoder.decode("");
			case CHANNEL_8:
				return logsdir + StringDecoder.decode("");
			case CHANNEL_16:
				return logsdir + StringDecoder.decode("");
			case CHANNEL_32:
				return logsdir + StringDecoder.decode("");
		default:
				throw new CheckedWrapperException( StringDecoder.decode(""));
		}
	}

	/**
	 *  Writes to all the log files
	 */
	private void logToAllChannels( String level)
	{
		// Writes one message at each of the four PerfLog levels from this instance, then four more
		// at level 10000 under string sources.
		PerfLog.logAt( 10000, this, StringDecoder.decode("") + level);
		PerfLog.logAt( 20000, this, StringDecoder.decode("") + level);
		PerfLog.logAt( 30000, this, StringDecoder.decode("") + level);
		PerfLog.logAt( 40000, this, StringDecoder.decode("") + level);
		
		PerfLog.logAt( 10000, "", StringDecoder.decode("") + level);
		PerfLog.logAt( 10000, "", StringDecoder.decode("") + level);
		PerfLog.logAt( 10000, "", StringDecoder.decode("") + level);
		PerfLog.logAt( 10000, "", StringDecoder.decode("") + level);
	}
	
	// Logger name for the given channel
	private String channelLoggerName( int channelNum) throws CheckedWrapperException
	{
		// Uses the same six cases as the other mapping switches, so all three agree on which
		// channel numbers are valid.
		switch ( channelNum)
		{
			case CHANNEL_1:
				return "";
			case CHANNEL_2:
				return "";
			case CHANNEL_4:
				return "";
			case CHANNEL_8:
				return "";
			case CHANNEL_16:
				return "";
			case CHANNEL_32:
				return "";
		default:
				throw new CheckedWrapperException( StringDecoder.decode(""));
		}
	}
	
	public void reloadConfig()
	{
		// Saves the current server settings, including any mask that setLevels has written.
		ServerSettings.getInstance().save();
	}

	public static void main( String[] args)
	{
		LogConfig logConfig = new LogConfig();
		logConfig.runLoadTest();
		
		PerfLog.shutdown();
	}
}

/*
 * Rolling log file appender that LogConfig attaches to one channel. It appends to an existing
 * file, takes the lookup name it is given, and reads its maximum size from a system property.
 */
package com.velronia.wefmanager.support;

import java.io.IOException;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import unnamed.StringDecoder;

class LogFileAppender extends RollingFileAppender
{
	final LogConfig owner;

	LogFileAppender( LogConfig owner, String name, String pattern, String path) throws IOException
	{
		super( new PatternLayout( pattern), path, true);
		this.owner = owner;
		this.setName( name);
		this.setMaxFileSize( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("")));
		
	}
}

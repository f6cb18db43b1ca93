/*
 * Logs a decoded message through PerfLog on construction; applyProperties accepts a Properties
 * object and changes no state.
 */
package com.velronia.mail.filter;

import com.velronia.perflog.PerfLog;

import java.util.Properties;

import unnamed.StringDecoder;

public class MailConfig { 

	public MailConfig()
	{
		PerfLog.logAt(20000, this, StringDecoder.decode(""));
	}
	
	public void applyProperties( Properties p) { 
		
	}
}

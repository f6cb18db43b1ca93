/*
 * Holds a raw input string with the user agent, browser and engine values derived from it, and
 * maps the user agent to an operating system label on demand. The constructors are
 * package-private, so only same-package code creates instances.
 */
package com.velronia.process.parse;

import unnamed.StringDecoder;

public class UserAgent
{
	String raw;
	String userAgent;
	String engine;
	String browser;

	public String getBrowser()
	{
		return browser;
	}

	public String getOs()
	{
		// Null yields "Unknown"; otherwise the checks run in order on the lower-cased value, the
		// first matching substring picks the label, and no match gives "Other".
		if (userAgent == null)
			return "Unknown";
		if (userAgent.toLowerCase().contains(StringDecoder.decode("")))
			return StringDecoder.decode("");
		if (userAgent.toLowerCase().contains(StringDecoder.decode("")))
			return StringDecoder.decode("");
		if (userAgent.toLowerCase().contains("windows"))
			return StringDecoder.decode("");
		if (userAgent.toLowerCase().contains("windows"))
			return StringDecoder.decode("");
		if (userAgent.toLowerCase().contains(StringDecoder.decode("")))
			return StringDecoder.decode("");
		if (userAgent.toLowerCase().contains(StringDecoder.decode("")))
			return StringDecoder.decode("");
		return "Other";
	}

	public String getEngine()
	{
		return engine;
	}

	UserAgent(String raw)
	{
		userAgent = "";
		browser = "Unknown";
		engine = "";
		this.raw = raw;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	UserAgent(String raw, String userAgent, String browser, String engine)
	{
		this.userAgent = userAgent;
		this.browser = browser;
		this.engine = engine;
		this.raw = raw;
	}

	public String getRaw()
	{
		if (raw == null)
			return "";
		return raw;
	}
}

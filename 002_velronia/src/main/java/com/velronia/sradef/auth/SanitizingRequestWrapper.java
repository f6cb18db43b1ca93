/*
 * Wraps a request so parameter reads return values with angle brackets replaced. Names on a fixed
 * exclusion list pass through unchanged. getParameter and getParameterValues both go through
 * sanitize, which changes only values containing '<'.
 */
package com.velronia.sradef.auth;

import com.velronia.perflog.PerfLog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import unnamed.StringDecoder;

/**	Use this object if you wish all the parameters in a request to be filtered
	Simply replace the request object with instance of this object. It is not
	a filter. 
*/
public class SanitizingRequestWrapper extends HttpServletRequestWrapper
{

	public SanitizingRequestWrapper(HttpServletRequest request)
	{
		super(request);
	}

	private boolean isExcludedParam(String value)
	{
		// Names are compared ignoring case, so an excluded name in any capitalization passes
		// through.
		if (value.equalsIgnoreCase("") || 
				value.equalsIgnoreCase("") ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase("") ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode("")) ||
				value.equalsIgnoreCase(StringDecoder.decode(""))
				)
			return true;
		else
			return false;
	}
	
	@Override
	public String getParameter(String name) 
	{
		String value = super.getParameter(name);
		if (isExcludedParam(name))
			return value;
		
		return sanitize(value);
	}
	
	@Override
	public String[] getParameterValues(String name) 
	{
		// The array from the wrapped request is rewritten in place and returned. A null array
		// means the parameter is absent and is returned as it is.
		String[] values = super.getParameterValues(name);
		if (isExcludedParam(name) || values == null)
			return values;

		for (int i=0;i<values.length;i++) 
			values[i] = sanitize(values[i]);

		return values;
	}

	public boolean containsTag(String value)
	{
		if (value == null)
			return false;
		
		if ((value.indexOf('<')==-1))
			return false;
		
		return true;
	}

	/**
	 * Perform the filtering that should be done to make this input
	 * parameter safe.
	 */
	public String sanitize(String value) 
	{ 
		if (value == null) 
			return null;

		// Values without '<' are returned unchanged even if they contain '>'. For example, "a>b"
		// stays as it is, while "<b>" has both brackets replaced.
		if (!containsTag(value))
			return value;
		
		StringBuffer sb = new StringBuffer(value.length()+20);

		//
		// Perform the filtering
		char[] chars=value.toCharArray();
		for (int i=0;i<chars.length;i++)
		{
			switch(chars[i])
			{
			case '<':
				sb.append(StringDecoder.decode(""));
				break;	
			case '>':
				sb.append(StringDecoder.decode(""));
				break;
			default:
				sb.append(chars[i]);
			}
		}
		
		// Each changed value is logged with both its original and its filtered form.
		PerfLog.logAt(30000, this, StringDecoder.decode("") + value + StringDecoder.decode("") + sb.toString());
		
	  return sb.toString(); 
	}
}

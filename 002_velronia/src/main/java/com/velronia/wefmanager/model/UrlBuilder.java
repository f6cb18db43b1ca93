package com.velronia.wefmanager.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * Builds a URL from the request URL by adding an extra parameter or replacing an existing one.
 * 
 */

public class UrlBuilder {
	
	/**
	 * @return - The URL of the tutorial video
	 */
	public String getTutorialVideoUrl() {
		return System.getProperty("user.tutorial.video.url", StringDecoder.decode(""));
	}
	
	/**
	 * Creates a string that represents the query based on the parameter map. If the parameter name was already there, it replaces it with new value.
	 * @param source - Part of the URL before the query
	 * @param params - Parameter map from the current request
	 * @param key - Name of the parameter
	 * @param value - value for the parameter
	 * @return - The URL with the given parameter appended or replaced
	 */
	public String buildQueryWithParam(String source, Map<String, String[]> params, String key, String value) {

		boolean keyFound = false;					// Indicates we found the key 
		boolean first = false;						// Indicates we have written the first query parameter
		StringBuffer buff = new StringBuffer();
		buff.append(source);
		
		for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext();) {
			String name = iter.next();
			String adjustedValue;

			if (name.equals(key)) {
				adjustedValue = value;
				keyFound = true;
			} else {
				adjustedValue =  params.get(name)[0]; 
			}
			
			if (first) {
				buff.append(StringDecoder.decode(""));
			} else {
				buff.append(StringDecoder.decode(""));
				first = true;
			}
			buff.append(name).append(StringDecoder.decode("")).append(urlEncode(adjustedValue));
		}
		
		if (keyFound == false) {
			if (first) {
				buff.append(StringDecoder.decode(""));
			} else {
				buff.append(StringDecoder.decode(""));
			}
			
			buff.append(key).append(StringDecoder.decode("")).append(urlEncode(value));
			
		}
		
		return buff.toString();
	}
	
	/**
	 * Creates a new URL based on the current URL by adding a new parameter or replacing an existing one.
	 * @param request - The current request
	 * @param key - Name of the parameter
	 * @param value - Value for the parameter
	 * @return - The new URL
	 */
	public String buildUrl(HttpServletRequest request, String key, String value) {
		String path = request.getRequestURI();
		if (request.getAttribute(StringDecoder.decode("")) != null) {
			path = (String)request.getAttribute(StringDecoder.decode(""));
		}	
		
		return buildQueryWithParam(path, request.getParameterMap(), key, value);
	}

	private String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}

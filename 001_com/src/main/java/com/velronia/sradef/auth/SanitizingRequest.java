/*
 * Wraps a request so that values read through getParameter and getParameterValues have their angle
 * brackets replaced. A fixed list of parameter names is exempt and returned untouched.
 * RouteRegistry applies this wrapper to pages that pass parameter validation and are not marked
 * loaded.
 */
package com.velronia.sradef.auth;

import com.velronia.core.log.Logger2;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import unnamed.StringDecoder;

public class SanitizingRequest extends HttpServletRequestWrapper {


	public SanitizingRequest(HttpServletRequest httpServletRequest){
		super(httpServletRequest);
	}


	@Override
	public String getParameter(String parameter) {
		// The parameter name must not be null, since isExcludedParameter calls equalsIgnoreCase on
		// it.
		String data = super.getParameter(parameter);
		if ( isExcludedParameter(parameter) ) {
			return data;
		}

		data = sanitize(data);
		return data;
	}

	// TODO: Need to allow for exceptions such as paging etc.

	public boolean containsAngleBracket(String data){
		if ( data == null ){
			return false;
		}

		// Only '<' is looked for; a '>' on its own does not count.
		if ( data.indexOf('<') == -1 ){
			return false;
		}

		return true;
	}

	
	public String sanitize(String data){
		if ( data == null ){
			return null;
		}

		// Only values containing '<' are rewritten. For example, "a>b" comes back unchanged, while
		// "<b>" has both brackets replaced.
		if ( !containsAngleBracket(data) ){
			return data;
		}

		// The 20 extra characters of initial capacity leave room for the replacements, and the
		// buffer grows if more is needed.
		StringBuffer sb = new StringBuffer(data.length()+20);
		char[] chars = data.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (chars[i]) {
			case '<':
				boolean isOpeningTag = false;

				// TODO : A better way to detect closing/opening tags

				if ( isOpeningTag ){
					break;
				}

				sb.append(StringDecoder.decode(""));
				break;
			case '>':
				sb.append(StringDecoder.decode(""));
				break;
			default:
				sb.append(chars[i]);
			}
		}


		// Each rewritten value is logged in both its original and its sanitized form.
		Logger2.log(30000, this, StringDecoder.decode("")+data + StringDecoder.decode("")+ sb.toString());
		return sb.toString();

	}

	private boolean isExcludedParameter(String parameterName) {
		// Names are matched ignoring case. A match bypasses sanitizing in both getParameter and
		// getParameterValues.
		if ( parameterName.equalsIgnoreCase("") 
				|| parameterName.equalsIgnoreCase("") 

				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 

				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 

				|| parameterName.equalsIgnoreCase("") 


				|| parameterName.equalsIgnoreCase(StringDecoder.decode(""))
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode("")) 
				|| parameterName.equalsIgnoreCase(StringDecoder.decode(""))  ) {

			return true;
		}
		return false;
	}


	@Override
	public String[] getParameterValues(String parameter) {
		String[] data = super.getParameterValues(parameter);
		if ( isExcludedParameter(parameter) ) {
			return data;
		}

		// Parameter not present in the request
		if ( data == null ) {
			return null;
		}

		for (int i = 0; i < data.length; i++) {
			// Each element is replaced within the array returned by the wrapped request, and that
			// same array is returned.
			data[i] = sanitize(data[i]);
		}

		return data;
	}
}

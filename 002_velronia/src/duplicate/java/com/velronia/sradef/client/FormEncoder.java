package com.velronia.sradef.client;

import com.google.gwt.http.client.URL;

import java.util.List;

import unnamed.StringDecoder;

/** A utility class to encode a list of name-value pairs to a single string. Each name and
 *  each value is URL encoded.
 */
public class FormEncoder {

	/** Returns a string of URL encoded terms each of form <name, value> 
	 */
	public static String encode(List<NameValue> inputs) {	
		// prepare the form
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < inputs.size(); i++) {
			NameValue term = inputs.get(i);
			if (i > 0) buff.append(StringDecoder.decode(""));
			buff.append(URL.encodeComponent(term.getName()));
			buff.append(StringDecoder.decode(""));
			buff.append(URL.encodeComponent(term.getValue()));
		}
		return buff.toString();
	}
}

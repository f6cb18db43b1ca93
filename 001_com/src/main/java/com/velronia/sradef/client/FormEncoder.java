/*
 * Builds a form body from name/value pairs in list order. Each name and value is percent-encoded
 * with URL.encodeComponent, and the parts are joined with two fixed separators. encodeForm takes
 * NameValuePair items and encode takes NameValue items.
 */
package com.velronia.sradef.client;

import com.google.gwt.http.client.URL;

import java.util.List;

import unnamed.StringDecoder;

public class FormEncoder {

    public static String encodeForm(List<NameValuePair> nvps) {

        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < nvps.size()) {
            NameValuePair nvp = nvps.get(i);
            // The pair separator goes only before the second and later pairs, so there is no
            // leading separator and an empty list gives an empty string.
            if (i > 0) {
                buffer.append(StringDecoder.decode(""));
            }
            buffer.append(URL.encodeComponent(nvp.getName()));
            buffer.append(StringDecoder.decode(""));
            buffer.append(URL.encodeComponent(nvp.getValue()));
            i++;
        }
        return buffer.toString();

    }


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

/*
 * Prints one request parameter, its UTF-8 URL-encoded form and the decoded round trip to standard
 * output, then prints the HTML-unescaped value, sets two request attributes and forwards.
 */
package com.velronia.wefmanager.action;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

public class EscapeTestPage extends BasePage {

	@Override
	public boolean handleRequest() {
		super.handleRequest();
		
		request.setAttribute (StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute (StringDecoder.decode(""), StringDecoder.decode(""));
		
		String extra = request.getParameter (StringDecoder.decode(""));
		String str = null;
		try {
			
			System.out.println (extra);
			
			String t = URLEncoder.encode(extra, "UTF-8");			
			System.out.println (t);
			
			t = URLDecoder.decode ( t, "UTF-8");
			System.out.println (t);

			// str takes the raw parameter here and in the catch branch, so the encode/decode round
			// trip only shows up in the printed lines.
			str = extra;
			
		} catch (UnsupportedEncodingException e) {
			str = extra;
			e.printStackTrace();
		}		
		
		str = StringEscapeUtils.unescapeHtml (str);
		System.out.println (str);
		
		
		forward(StringDecoder.decode(""));
		return true;
	}
}

/*
 * URL-encodes and decodes one request parameter, printing each stage to standard output, then
 * HTML-unescapes it. None of these results are stored for the page.
 */
package com.velronia.wefmanager.actions2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

public class UrlEncodingHandler extends BasePage {

	@Override
	public boolean checkAccess(){
		super.checkAccess();
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

		String str = request.getParameter( StringDecoder.decode( "" ) );
		try {
			System.out.println( str );
			String enc = URLEncoder.encode( str, "" );
			System.out.println( enc );
			String dec = URLDecoder.decode( enc, "" );
			System.out.println( dec );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The original parameter is unescaped here, not the decoded value.
		String html = StringEscapeUtils.unescapeHtml( str );
		System.out.println( html );

		forwardOrRedirect( StringDecoder.decode( "" ) );
		return( true );
	}

}

/*
 * Decides whether to return a usage tip for a servlet request. A request that already carries the
 * tip cookie gets null. Otherwise a cookie may be set, depending on a system property, and the tip
 * text is read from a file under the server home, which is created with default text when missing.
 * Non-empty text is returned; empty or unreadable text gives null.
 */
package com.velronia.wefmanager.support;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class UsageTip {

	private static final String LOG_TAG = "UsageTipDisplayer" ;
	private static final String COOKIE_NAME = "SynaManUsageTip" ;

	public String showUsageTip(HttpServletRequest request, HttpServletResponse response) {

		/** Before showing the usage tip, we should check to see if a cookie named 'SynaManUsageTip' already
		 * exists, then we have displayed the usage tip before, and there is no need to display it again. */
		Cookie [] cookies = request.getCookies() ;

		// The cookie name is compared ignoring case, and a match ends the call before the tip file
		// is touched.
		if (cookies != null && cookies.length > 0) {
			for (int i = 0 ; i < cookies.length ; i ++) {
				if (cookies [i].getName().equalsIgnoreCase(COOKIE_NAME)) {
					PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("")) ;
					return null ;
				}
			}
		}

		String s = System.getProperty("use.cookie.for.usage.tip", StringDecoder.decode("")) ;

		if (s.equals(StringDecoder.decode(""))) {
			Cookie cookie = new Cookie(COOKIE_NAME, StringDecoder.decode("")) ;
			// setMaxAge takes seconds, so 1000 * 60 * 60 * 12 gives 43,200,000 seconds, which is
			// 500 days.
			cookie.setMaxAge(1000 * 60 * 60 * 12) ;
			cookie.setHttpOnly(true) ;
			response.addCookie(cookie) ;

			PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("")) ;
		}

		File f = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode("")) ;

		// Stays empty when the read throws IOException, so that case is logged and ends with null.
		String s1 = "" ;
		if (! f.exists()) {
			s1 = StringDecoder.decode("") ;
			FileUtils2.writeFile(f, s1, "UTF-8") ;
		} else {
			try {
				s1 = FileUtils2.readFile(f, "UTF-8") ;
			} catch (IOException e) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage()) ;
			}
		}
		if (s1.length() > 0) {
			PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("")) ;
			return s1 ;
		}

		return null ;
	}
}

/*
 * Guards pages behind a LoginGateHandler. For gates whose flags equal 2, it emails a login alert
 * and marks the browser with an encrypted cookie holding the login page and the time. The cookie
 * is Base64 of text encrypted with CIPHER_KEY, so convertToCookie and readLoginCookie must keep
 * the same key, field names and UTF-8 encoding. After the alert step, logged-in requests are
 * forwarded and get true, and all others get false.
 */
package com.velronia.wefmanager.support;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.Base64Files;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.contract.RequestFilter;
import com.velronia.sradef.auth.LoginGateHandler;

import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import html.parser.ParamMap;
import unnamed.StringDecoder;

public class LoginAlertFilter implements RequestFilter {
	/**
	 * Used for both encryption and decryption; changing it makes older cookies fail to decrypt,
	 * which readLoginCookie logs and skips, so a new alert is sent.
	 */
	private static final String CIPHER_KEY = "REPLACE_WITH_COOKIE_KEY";
	private static final String LOGIN_ALERT_COOKIE = "synaman-lalt";
	
	/**
	 * Returns null after logging if encryption or encoding fails.
	 */
	private String convertToCookie(String loginPage) {
		long timelong = System.currentTimeMillis();
		String sTimelong = timelong + "";
		
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(StringDecoder.decode(""), loginPage);
		hm.put(StringDecoder.decode(""), sTimelong);
		ParamMap ls = new ParamMap(hm);
		String clearText = ls.toString();
		String cookieValue = null;
		try {
			String encrypted = FileCipher2.encryptWithPassword(clearText, CIPHER_KEY);
			cookieValue = new String(Base64Files.encode(encrypted.getBytes("UTF-8")));
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			return null;
		} catch (Exception e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")
					+ e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
			return null;
		}
		
		return cookieValue;
	}

	@Override
	public boolean authorize(LoginGateHandler gh, HttpServletRequest req, HttpServletResponse resp) {
		LoginGateHandler toReturn = gh;
		
		// send a login alert unless a matching alert cookie is already present
		if (gh.getFlags() == 2) {
			String previousCookie = readLoginCookie(gh.getLoginPage(), req);
			// An alert goes out when the system property matches, when no cookie for this login
			// page is found, or when FileUtils2.isValid rejects the stored timestamp.
			if (System.getProperty("send.login.alerts.for.every.attempt", "false").equals(StringDecoder.decode("")) || previousCookie == null/* never had one */ || !FileUtils2.isValid(previousCookie)) {
				String cookieValue = convertToCookie(gh.getLoginPage());
				Cookie cookie = new Cookie(LOGIN_ALERT_COOKIE, cookieValue);
				cookie.setHttpOnly(true);
				// Cookie.setMaxAge counts seconds, and this product is 43,200,000.
				cookie.setMaxAge(60 * 60 * 12 * 1000);
				resp.addCookie(cookie);
				AlertMailer.getInstance().sendFormattedReport(ClientAddressResolver.getClientAddress(req), gh.getLoginPage(), req.getHeader(StringDecoder.decode("")));
			} else {
				PerfLog.logAt(20000, this, StringDecoder.decode("") + FileUtils2.quote(FileUtils2.trimToLength(previousCookie, 0)));
			}
		}
		
		// check if the user is logged in
		if (toReturn.isLoggedIn(req)) {
			gh.forward2(StringDecoder.decode(""), req, resp);
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the stored timestamp from the first cookie with the alert name, in any case, whose
	 * decrypted login page matches loginPage ignoring case. Cookies that fail to decode are logged
	 * and passed over, and null means none matched.
	 */
	private String readLoginCookie(String loginPage, HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies == null || cookies.length <= 0) {
			return null;
		}
		
		for (int i = 0; i < cookies.length; i++) {
			Cookie cookie = cookies[i];
			if (cookie.getName().equalsIgnoreCase(LOGIN_ALERT_COOKIE)) {
				try {
					String unparsedCookie = cookie.getValue();
					String encrypted = new String(Base64Files.decode(unparsedCookie.toCharArray()), "UTF-8");
					String asPerReceived = FileCipher2.decryptWithPassword(encrypted, CIPHER_KEY);
					ParamMap ls = new ParamMap(asPerReceived);
					String actualLoginPage = ls.getString(StringDecoder.decode(""));
					String timelong = ls.getString(StringDecoder.decode(""));
					
					if (actualLoginPage.equalsIgnoreCase(loginPage)) {
						return timelong;
					}
				} catch (Exception e) {
					PerfLog.logAt(20000, this, StringDecoder.decode("") + e.getMessage());
				}
			}
		}
		
		return null;
		
	}
	
}

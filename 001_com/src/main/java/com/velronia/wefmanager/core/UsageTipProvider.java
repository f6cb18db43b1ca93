package com.velronia.wefmanager.core;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 * Provides a usage "Tip" read from a file in the configuration folder. If the file does not
 * exist, it is created in its place. A cookie marks clients that have already seen the tip.
 * 
 */
public class UsageTipProvider {

	private static final String logSource = "UsageTipDisplayer";
	private static final String cookieName = "SynaManUsageTip";
	
	/**
	 * Returns the tip, or null if the cookie exists or the tip is empty. Sets the
	 * cookie on the client if the corresponding property is set.
	 */
	public String getUsageTip(HttpServletRequest req, HttpServletResponse resp) {
		// If the cookie exists, the tip has already been shown.
		Cookie[] cookies = req.getCookies();
		if (cookies != null && cookies.length > 0) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if (cookie.getName().equalsIgnoreCase(cookieName)) {
					Logger2.log(10000, logSource, StringDecoder.m(""));
					return null;
				}
			}
		}
		
		if(System.getProperty("use.cookie.for.usage.tip", StringDecoder.m("")).equals(StringDecoder.m(""))){
			// At this point the cookie does not exist in the client
			// Lets set it.
			Cookie remember = new Cookie(cookieName, StringDecoder.m(""));
			remember.setMaxAge(43200000);
			remember.setHttpOnly(true);
			resp.addCookie(remember);
			Logger2.log(10000, logSource, StringDecoder.m(""));
		}
		
		File file = new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.m(""));
		String val = "";
		
		if (!file.exists()) {
			// Create the file
			val = StringDecoder.m("");
			FileUtils2.writeFile(file, val, "UTF-8");
		} else {
			try {
				val = FileUtils2.readFile(file, "UTF-8");
			} catch (IOException e) {
				Logger2.log(40000, this, StringDecoder.m("")+e.getMessage());				
			}
		}
		
		if(val.length()>0){
			Logger2.log(10000, logSource, StringDecoder.m(""));
			return val;
		}
		return null;
	}

}

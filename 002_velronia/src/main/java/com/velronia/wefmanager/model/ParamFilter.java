package com.velronia.wefmanager.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/**
 * This class is used for checking the parameters that are sent over with a request. The list of 'bad' terms is compared against the values
 * of the parameters. The user of this class will decide what to do if possibly malicious content is detected -- leave it or reject the request. 
 *
 */
public class ParamFilter {

	private static List<String> blockedTerms = new ArrayList<String>();

	/**
	 * @return - The message shown when a request is rejected
	 */
	public static String getRejectMessage() {
		return StringDecoder.decode("");

	}
	
	public boolean isSafeRequest(HttpServletRequest request) {
		Enumeration<String> enumeration = request.getParameterNames();
		while (enumeration.hasMoreElements()) {
			String name = enumeration.nextElement();
			
			String value = request.getParameter(name);
			if (value == null) continue;
			
			for (Iterator<String> iter = blockedTerms.iterator(); iter.hasNext(); ) {
				String next = iter.next();
				
				if (value.toLowerCase().indexOf(next) >= 0) {
					PerfLog.logAt(40000, this, StringDecoder.decode("")+name+StringDecoder.decode("")+value);
					return false;
				}
			}
		} 
		
		return true;
		 
	}
	
}

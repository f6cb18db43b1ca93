/*
 * Handles a lockout request in one of two ways: if the session holds a RequestResolver it
 * redirects to the file that resolver names, and otherwise it picks a page from a system property
 * and a countdown request parameter. Every return gives true, and the session is invalidated on
 * each path that returns.
 */
package com.velronia.wefmanager.actions2;

import java.io.IOException;

import com.velronia.w.callbacks.RequestResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;
import unnamed.StringDecoder;

public class LockoutRedirect extends BaseHandler {

	@Override
	public boolean checkAccess() {
		try {
			if (request.getSession().getAttribute("") != null) { 
				RequestResolver rch = (RequestResolver) 
						request.getSession().getAttribute(""); 
				String file = rch.resolveFile(request);
				if (file == null || file.trim().isEmpty()) { 
					file = rch.getDefaultFile(); 
				}
				// a system property may override the resolved target
				file = System.getProperty(StringDecoder.decode(""), file); 
				// The resolver must be read and used before this call, because invalidating the
				// session drops the attribute that holds it.
				request.getSession().invalidate();
				if (file != null) {
					redirect(file);
				}
				return true;
			} 
		} catch (Throwable de) {
			request.getSession().invalidate();
			PerfLog.logAt(40000, this
						, StringDecoder.decode("") + de.getClass().getName() + StringDecoder.decode("") + de.getMessage());
			return true;
		}

		try {
			if (System.getProperty("", StringDecoder.decode("")) 
					.equals(StringDecoder.decode(""))) {
				response.sendRedirect(StringDecoder.decode(""));
			} else {
				String strCount = request.getParameter(StringDecoder.decode(""));
				if (strCount == null)
					strCount = "";

				// A missing or unparseable count becomes 0. For example, "3" stores "2", sets the
				// extra attribute and redirects with 2 appended; "1" stores "0" and forwards;
				// "abc" stores "-1" and forwards.
				int nCount = FileUtils2.parseIntOrDefault(strCount, 0);
				request.setAttribute(StringDecoder.decode(""), (--nCount) + "");

				if (FileUtils2.parseIntOrDefault(strCount, 0) > 0) { 
					
					request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				}

				if (nCount > 0) { 
					response.sendRedirect(StringDecoder.decode("") + nCount); 
				} else {
					forwardOrRedirect(StringDecoder.decode(""));
				}
			}

		} catch (IOException ioe) {
			PerfLog.logAt(40000, this, ioe.getMessage(), ioe);
		}

		// the session is discarded on every path that reaches this point
		request.getSession().invalidate();
		return true;
	}
}

/*
 * Serves the login page. When the sub-action parameter matches, a second parameter chooses whether
 * to invalidate the session and redirect, or to unblock the client's address in HitBlocklist and
 * then forward. Any other action just forwards. Without the sub-action, it loads a template file
 * from the server home directory, replaces tokens with the base URL and a server setting, and
 * forwards with the HTML as a request attribute. Unlike the other pages, it never calls
 * super.checkAccess.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.ClientAddressResolver;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.HitBlocklist;
import com.velronia.wefmanager.support.SessionManager;

import java.io.File;
import java.util.Hashtable;

/**
 * A login page 
 */
public class LoginPage extends BasePage {
	

	/**
	 * Handles the submitted login form or displays the login page.
	 */
	@Override
	public boolean checkAccess() {
		
		String subAction; // sub-action to take
		if ( ( subAction = request.getParameter(unnamed.A.j(""))) != null  && subAction.equals(unnamed.A.j("")) ) {
			
			String action = request.getParameter(unnamed.A.j(""));
			
			if ( action != null && action.equals(""))  {
				// Returns right after invalidating, so nothing further in this request uses the
				// dead session.
				request.getSession().invalidate();
				redirect("");
				return true;
			}
			if ( action != null && action.equals(""))  {
				// Temporarily allow the remote address
				HitBlocklist.getInstance().unblock(ClientAddressResolver.getClientAddress(request));
			} 
			forward(unnamed.A.j(""));
			return true;
		}


		String html = renderTemplate();
		request.setAttribute(unnamed.A.j(""), html);
		forwardOrRedirect(unnamed.A.j(""));
		
		return true;

	}


	private String renderTemplate() {
		
		// Load the template
		File temFile = new File (ServerConfig.getInstance().getHomeWithSeparator(), unnamed.A.j(""));
		String html = FileUtils2.loadTemplate(unnamed.A.j(""), temFile);
		

		// Load the template substitution table
		Hashtable <String, String> table = new Hashtable<String, String>();
		try {
			// getBaseUrl can throw ErrorCodeException; the fallback entry keeps the token always
			// present, so replaceTokens still has a value for it.
			table.put(unnamed.A.j(""), SessionManager.getBaseUrl(true));
		} catch (ErrorCodeException e) {
			table.put(unnamed.A.j(""), unnamed.A.j(""));
		}
		table.put(unnamed.A.j(""), ServerSettings.getInstance().getRawString(""));

		// Tokens are matched using the third argument and filled from the table built above.
		return FileUtils2.replaceTokens(html, table, unnamed.A.j(""));
	}
}

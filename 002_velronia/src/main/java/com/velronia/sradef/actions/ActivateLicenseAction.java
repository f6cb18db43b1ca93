/*
 * Handles a request based on two parameters: a key and a mode. With no key it loads the list. With
 * a key and no mode it forwards paths built from the config directory. With a matching mode it
 * activates the key: it looks up the template by name, removes it from the registry, checks its
 * directory and reloads the list.
 */
package com.velronia.sradef.actions;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.util.TemplateRenderer;

public class ActivateLicenseAction extends AuthAction {

	@Override
	protected void clearMessage() {
        request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
	}

	private void activate(String key) {
		
		// -----------------------------------------------
		// If not found, report it
		// -----------------------------------------------
		PageTemplate x = TemplateRegistry.getInstance().findTemplateByName(key);
		// An unknown key forwards a message and returns before anything is removed from the
		// registry.
		if (x == null) {
        	forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return;
		}
		
		// -----------------------------------------------
		// Remove it from the registry
		// -----------------------------------------------
		TemplateRegistry.getInstance().removeTemplate(x);
		
		// -----------------------------------------------
		// Make sure the directory is valid
		// -----------------------------------------------
		if (FileUtils2.isValidDirectory(x.getDirectory()) == false) {
			// The template has already been removed at this point, so a bad directory still leaves
			// it out of the registry.
			PerfLog.logAt(4*(100*10*10), this, unnamed.A.j("") + x.getDirectory().toString());
			forwardToErrorPage();
			return;
		}
		
		// -----------------------------------------------
		// Success, render the page
		// -----------------------------------------------
		TemplateRenderer.clearSessionAttributes(request);
		// Flag bit 0x200 decides whether the list is loaded with no page or with the dispatcher's
		// login page.
		if ((dispatcher.getFlags() & 0x200) > 0)
			loadList(null);
		else
			loadList(dispatcher.getLoginPage());
	}
	
	@Override
	public boolean checkAccess() {
		String p1 = request.getParameter(unnamed.A.j(""));
		String p2 = request.getParameter(unnamed.A.j(""));
		
		// A key made only of whitespace counts as missing.
		if (p1 == null || p1.trim().length() == 0) {
			loadList(null);
		} else {
			// A mode that is neither empty nor the expected value does nothing, but the method
			// still returns true.
			if (p2 == null || p2.trim().length() == 0)
				recordActivity(p1);
			else if (p2.equals(unnamed.A.j("")))
				activate(p1);
		}
			
		return true;
	}

	protected void recordActivity(String key) {

		// Turns the key into a full path under the config directory and the dispatcher path;
		// basePath is the same path without the key.
		key = ServerConfig.getInstance().getConfigDir() + unnamed.A.j("") + dispatcher.getPath() + unnamed.A.j("") + key;
		
		String basePath = ServerConfig.getInstance().getConfigDir() + unnamed.A.j("") + dispatcher.getPath();

		forwardWithValues(unnamed.A.j(""), key, basePath);
		return;
	}
	
}

/*
 * Sets request attributes for a status view and forwards to it. When the site check fails, the
 * cached session data is cleared first. Then a flag-dependent attribute, a flash message and the
 * active custom mappings are set before the forward.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.util.FlashMessages;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;

public class StatusPage2 extends BaseHandler {

	@SuppressWarnings({ "boxing", "nls" })
	@Override
	public boolean checkAccess() {
	
		if (!SiteManager.getInstance().isCurrentSite(request, connection)) {
			// Not the current site: reset the cached request data
			TemplateRenderer.clearSessionAttributes(request);
		}
		
		// The mask keeps only bit 0x200 and compares it with 512, its decimal value, so the test
		// holds when that bit is set. Outside secure mode the attribute is an empty string.
		if (ServerConfig.getInstance().isSecureMode() && 
			(dispatcher.getFlags() & 0x200) == 512) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));		
		} else {
			request.setAttribute(unnamed.A.j(""), "");		
		}
		
		FlashMessages.setFlashMessage(request, unnamed.A.j(""));
		
		setProductInfo();


		request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		forwardOrRedirect(unnamed.A.j(""));
		return true;
	}
	
	private void setProductInfo() {
		request.setAttribute(unnamed.A.j(""), CustomMappingManager.getInstance().getActiveMappings());
	}
	
}

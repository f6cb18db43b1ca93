/*
 * Prepares a status view. process clears session attributes when off the current site and sets a
 * marker that depends on the API setting and a flag bit. It then sets a flash message, the active
 * custom mappings and one more attribute, and forwards. Without a servlet, checkAccess instead
 * puts the client address in the request and forwards or redirects.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.util.FlashMessages;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import unnamed.StringDecoder;

public class StatusAction extends AbstractPage {

    private void setHeaderInfo() {
        CustomMappingManager mreg = CustomMappingManager.getInstance();
        request.setAttribute(StringDecoder.decode(""), mreg.getActiveMappings());
    }

    @Override
    public boolean process() {
        if (SiteManager.getInstance().isCurrentSite(request, connection) == false) {
            TemplateRenderer.clearSessionAttributes(request);
        }

        ServerSettings settings = ServerSettings.getInstance();
        // The marker is set only when the API is enabled and bit 0x200 of the servlet flags is on;
        // 0x200 equals 512, so the comparison tests just that bit.
        if (settings.getApiEnabled() && (servlet.getFlags() & 0x200) == 512) {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
        } else {
            request.setAttribute(StringDecoder.decode(""), "");
        }

        FlashMessages.setFlashMessage(request, StringDecoder.decode(""));
        
        setHeaderInfo();

        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
        
        forward(StringDecoder.decode(""));
        return true;
    }

	/**
	 * Run by the second folder's ServletRegistry; a page the PageServlet dispatched runs process().
	 */
	@Override
	public boolean checkAccess() {
		if (servlet != null) {
			return process();
		}
        // The client address is stored before forwarding or redirecting, and true is returned
        // either way.
        String clientAddress = getClientAddress();
		request.setAttribute(StringDecoder.decode(""), clientAddress);
		forwardOrRedirect(StringDecoder.decode(""));
		return true;
	}
}

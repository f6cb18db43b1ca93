/*
 * Clears session attributes when the request is not for the current site, then puts the servlet's
 * current page into a request attribute and forwards to a fixed view.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import unnamed.StringDecoder;

public class ReloadAction extends AbstractPage {
    @Override
    public boolean process() {
        if (SiteManager.getInstance().isCurrentSite(request, connection) == false) {
            TemplateRenderer.clearSessionAttributes(request);
        }

        String key = servlet.getCurrentPage();
        request.setAttribute(StringDecoder.decode(""),key);
        forward(StringDecoder.decode(""));
        return true;
    }
}

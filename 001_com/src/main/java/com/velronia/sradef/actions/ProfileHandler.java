/*
 * Shows or saves a page value kept in PageStore, depending on whether the parameter read as key in
 * process is present. When it is absent, showPageValue loads the stored value and forwards it to a
 * view. When it is present, the submitted value is written for the current site, and the client is
 * redirected to the URI that PageStore gives for the action. A message is shown instead when that
 * URI is empty or the redirect fails.
 */
package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.PageStore;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.io.IOException;

/**
 * Shows a stored page value, or saves a submitted one and redirects.
 */
public class ProfileHandler extends AbstractPage {

    @Override
    public boolean process() {
        String key = request.getParameter(StringDecoder.decode(""));
        String action = request.getParameter(StringDecoder.decode(""));
        if (key == null) {
            showPageValue();
        } else {
            savePage();
            String uri;
            // An empty URI skips the redirect and goes straight to the message below.
            if (!(uri = PageStore.getInstance().getPageUri(request, action)).isEmpty()) {
                try {
                    response.sendRedirect(uri);
                    // Returning right after sendRedirect keeps showError from running on the
                    // redirected response.
                    return true;
                } catch (IOException e) {
                    Logger2.log(40000, this, e.getMessage(), e);
                }
            }
            // Reached when no URI was given or when sendRedirect threw IOException.
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return true;
    }

    /**
     * Displays the contents of the requested key
     */
    private void showPageValue() {
        String key = request.getParameter(StringDecoder.decode(""));
        String content = PageStore.getInstance().getPageValue(request, key);
        request.setAttribute(StringDecoder.decode(""), content);
        forwardTo(StringDecoder.decode(""));
    }

    /**
     * Saves the submitted value for the current site.
     */
    private void savePage() {
        String key = request.getParameter(StringDecoder.decode(""));
        String value = request.getParameter(StringDecoder.decode(""));
        String site = SiteManager.getInstance().getSitePath(request);
        // The arguments go in the order site, value, key.
        PageStore.getInstance().writeFile(site, value, key);
    }
}

/*
 * Serves the cached entries of the current site for a numeric id. With no action parameter, it
 * lists the id's cache files in sorted order, finds the matching tracked page group, and forwards
 * both to a view together with a loaded template and the record's address, notes and updated text.
 * With the matching action, it restores one chosen cache file and forwards on success. A non-empty
 * action that does not match still returns true but produces nothing.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.util.Collections;
import java.util.List;

/**
 * Handles showing items on the page.
 */
public class ItemSelectHandler extends AbstractPage {

    @Override
    public boolean process() {
        String action = request.getParameter(StringDecoder.decode(""));
        // A non-empty action that differs from the decoded value falls through with no output at
        // all.
        if (action != null && !action.isEmpty()) {
            if (action.equals(StringDecoder.decode(""))) {
                processSelection();
            }
        } else {
            loadItemList();
        }
        return true;
    }

    /**
     * Restores the selected cached entry for the site.
     */
    public void processSelection() {
        String id = request.getParameter(StringDecoder.decode(""));
        String site = SiteManager.getInstance().getSitePath(request);

        String fileName = request.getParameter(StringDecoder.decode(""));

        TemplateRenderer renderer = new TemplateRenderer();
        // The id must parse as an int, since Integer.parseInt throws NumberFormatException
        // otherwise; on a true result the id is passed on to the next view.
        if (renderer.restoreCacheFile(Integer.parseInt(id), fileName, site)) {
            request.setAttribute(StringDecoder.decode(""), id);
            // Forwards through the servlet with an explicit request and response, not through the
            // page's own forwardTo.
            servlet.forwardTo(StringDecoder.decode(""), request, response);
        } else {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    /**
     * Shows the entries for the requested id.
     */
    private void loadItemList() {
        String id = request.getParameter(StringDecoder.decode(""));
        String site = SiteManager.getInstance().getSitePath(request);
        TemplateRenderer render = new TemplateRenderer();
        List files;
        // An empty list stops here with an error, before the page group is looked up.
        if ((files = render.listCacheFiles(site, Integer.parseInt(id))).size() == 0) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        // A raw List is sorted by the elements' natural ordering, so they must be mutually
        // Comparable.
        Collections.sort(files);
        TrackedRecord tracked;
        // Here the id is passed as the raw string, while listCacheFiles received it as a parsed
        // int.
        if ((tracked = render.findPageGroup(connection, id, site)) == null) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        request.setAttribute(StringDecoder.decode(""), loadTemplate(connection, StringDecoder.decode(""),
                site, true));
        request.setAttribute(StringDecoder.decode(""), files);
        request.setAttribute(StringDecoder.decode(""), tracked.getAddress());
        request.setAttribute(StringDecoder.decode(""), tracked.getNotes());
        request.setAttribute(StringDecoder.decode(""), tracked.getUpdatedText());
        forwardTo(StringDecoder.decode(""));
    }
}

/*
 * Lists and restores stored versions of a numbered page for the current site alias, using
 * TemplateRenderer. With no action parameter it lists the backups in sorted order, looks up the
 * page's Account, loads a template and exposes them all as request attributes. With the matching
 * action it restores one version by timestamp and forwards through the dispatcher.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import unnamed.StringDecoder;

import java.util.Collections;
import java.util.List;

public class PageAction extends BaseHandler {

    /**
     * Shows the stored versions of the requested page
     */
    private void showPageList() {

        String name = request.getParameter(StringDecoder.decode("")); //$NON-NLS-1$
        String domain = SiteManager.getInstance().getSiteAlias(request);

        TemplateRenderer renderer = new TemplateRenderer();
        // The name parameter must be a decimal integer, because it passes through Integer.parseInt
        // without a catch.
        List versions = renderer.listBackups(domain, Integer.parseInt(name));

        // If nothing in the list, show a message
        if (versions.size() == 0) {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        Collections.sort(versions);

        // findPage receives the name as the original string, while listBackups received the parsed
        // int.
        Account account = renderer.findPage(connection, name, domain);
        if (account == null) {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        // The template is loaded for the same site alias and exposed alongside the versions and
        // the account details.
        Object css = loadTemplate(connection, StringDecoder.decode(""), domain, true); //$NON-NLS-1$

        request.setAttribute(StringDecoder.decode(""), css); //$NON-NLS-1$
        request.setAttribute(StringDecoder.decode(""), versions); //$NON-NLS-1$
        request.setAttribute(StringDecoder.decode(""), account.getAddress()); //$NON-NLS-1$
        request.setAttribute(StringDecoder.decode(""), account.getCity()); //$NON-NLS-1$
        request.setAttribute(StringDecoder.decode(""), account.getFormattedDate()); //$NON-NLS-1$
        forwardOrRedirect(StringDecoder.decode("")); //$NON-NLS-1$
    }

    public void removeItem() {
        String name = request.getParameter(StringDecoder.decode(""));
        String domain = SiteManager.getInstance().getSiteAlias(request);
        String timestamp = request.getParameter(StringDecoder.decode(""));
        TemplateRenderer renderer = new TemplateRenderer();
        // restoreVersion reports whether it succeeded. On success the page name is passed to the
        // forwarded page; on failure a message is forwarded instead.
        if (renderer.restoreVersion(Integer.parseInt(name), timestamp, domain)) {
            request.setAttribute(StringDecoder.decode(""), name);
            dispatcher.forward(StringDecoder.decode(""), request, response);
        } else {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    @Override
    public boolean checkAccess() {

        String v = request.getParameter(StringDecoder.decode(""));
        if (v == null || v.isEmpty()) {
            showPageList(); // Default Viewing Page
        } else if (v.equals(StringDecoder.decode(""))) {
            removeItem();
        }

        // Any other non-empty action value produces no response, and true is still returned.
        return true;
    }
}

/*
 * Edits the option entries kept under a user's item in ArchiveRegistry. process sets the title and
 * breadcrumbs, then, when a user name is given, runs the base page processing and saves, removes
 * or shows options depending on a request parameter. Options are OptionState objects in the item's
 * children list, matched by name ignoring case. Each change is stored with ArchiveRegistry.save
 * before the details page is shown again. Without a user name a separate page is displayed.
 */
package com.velronia.wefmanager.action;

import com.velronia.mail.attach.MimeParser;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.listing.OptionState;

import java.util.List;

import unnamed.StringDecoder;

public class UserManagementServlet extends BasePage {

    /**
     * Puts either a not-found message or the item's children list on the request, then displays
     * the details page. Save and remove both finish here, so the page shows the current state.
     */
    private void showUserDetails(String userName) {
        
        CacheItem item = ArchiveRegistry.getInstance().findItem(userName, request);
        
        if (item == null) {
            request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
        } else {
            request.setAttribute(StringDecoder.m(""), item.getChildren());
        }
        
        display(StringDecoder.m(""));
    }

    private void saveUser(String userName) {
        CacheItem item = ArchiveRegistry.getInstance().findItem(userName, request);
        if (item == null) {
            request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
            showUserDetails(userName);
            return;
        }
        
        // Update the option
        String option = request.getParameter(StringDecoder.m(""));
        // These work like checkboxes: the parameter being present means true, whatever its value.
        boolean enabled = (request.getParameter(StringDecoder.m("")) == null) ? false : true;
        boolean visible = (request.getParameter(StringDecoder.m("")) == null) ? false : true;
        
        // Null is replaced before validation, so isValidAddress is not given null.
        if (option == null) {
            option = "";
        }
        
        // The option name must pass as a mail address; otherwise it is echoed back with a message
        // and nothing is saved.
        if (! MimeParser.isValidAddress(option)) {
            request.setAttribute(StringDecoder.m(""), option + StringDecoder.m(""));
            showUserDetails(userName);
            return;
        }
        
        boolean foundIt = false;

        List list = item.getChildren();
        for (int i = 0; i < list.size(); i++) {
            // Matching ignores case and stops at the first hit. New entries are stored in lower
            // case, and later lookups still ignore case, so they find them.
            if (((OptionState)list.get(i)).getName().equalsIgnoreCase(option)) {
                foundIt = true;
                ((OptionState)list.get(i)).setVisible(visible);
                ((OptionState)list.get(i)).setEnabled(enabled);
                break;
            }
        }
        
        if (! foundIt) {
            // This is new option
            OptionState opt = new OptionState();
            opt.setName(option.toLowerCase());
            opt.setVisible(visible);
            opt.setEnabled(enabled);
            item.getChildren().add(opt);
        }
        
        ArchiveRegistry.getInstance().save();
        
        showUserDetails(userName);
    }
    
    private void removeUser(String userName) {
        CacheItem item = ArchiveRegistry.getInstance().findItem(userName, request);
        if (item == null) {
            request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
            showUserDetails(userName);
            return;
        }
        
        // Get the parameter
        String option = request.getParameter(StringDecoder.m(""));
        // Only the first match is removed. The break also keeps the loop from skipping the element
        // that shifts into index i. If option is null, no entry matches, but the registry is still
        // saved.
        List list = item.getChildren();
        for (int i = 0; i < list.size(); i++) {
            if (((OptionState)list.get(i)).getName().equalsIgnoreCase(option)) {
                list.remove(i);
                break;
            }
        }

        ArchiveRegistry.getInstance().save();
        
        showUserDetails(userName);
    }

    @Override
    public boolean process() {
        
        String what = request.getParameter(StringDecoder.m(""));
        String userName = request.getParameter(StringDecoder.m(""));
        
        setTitle(StringDecoder.m(""));
        setBreadcrumbs(new String[][] {
                {"", StringDecoder.m("")},
                {StringDecoder.m(""), response.encodeURL(StringDecoder.m(""))},
                {StringDecoder.m(""), StringDecoder.m("")}
        });
        
        if (userName == null) {
            display(StringDecoder.m(""));
        } else {
            // The base processing runs only when a user name is given, and it runs before the
            // action branch.
            super.process();

            if (what != null && what.equals(StringDecoder.m(""))) {
                saveUser(userName);
            } else if (what != null && what.equals(StringDecoder.m(""))) {
                removeUser(userName);
            } else {
                showUserDetails(userName);
            }
        }
        return true;
    }

}

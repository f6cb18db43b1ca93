/*
 * Maintains a per-site list of TimestampedRecord entries, chosen by an option parameter. No option
 * lists the entries, one option inserts an entry, and another deletes entries by email.
 * listEntries reads every row when there is no site alias, or runs a query filtered by the quoted
 * alias otherwise. It collects lower-cased titles, sorts them and sets page attributes, including
 * an upgrade flag. Insert and delete both finish by calling listEntries, so the same list is
 * rendered after them.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.records.DefaultStore;
import com.velronia.sradef.records.TimestampedRecord;
import com.velronia.sradef.cache.AppConfig;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.FlashMessages;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListAction extends BaseHandler {

    /**
     * This is the upgrade threshold, and it is also exposed to the page. With 3, a site with 2
     * titles gets showUpgrade set to true.
     */
    private static int minCount = 3;

    /**
     * List
     */
    private void listEntries() {

        String site = SiteManager.getInstance().getSiteAlias(request);
        DefaultStore entries = new DefaultStore(connection);
        // A null alias is treated the same as having no site, so later checks only need isEmpty.
        if (site == null) {
            site = ""; //$NON-NLS-1$
        }
        List<String> list = new ArrayList<String>();
        int count = 0;
        try {
            if (site.isEmpty()) {
                count = entries.execute();
            } else {
                // The alias is escaped with quoteLiteral before it is concatenated into the query
                // text.
                count = entries.executeQuery2(StringDecoder.decode("") + quoteLiteral(site) + ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (SQLException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
            forwardToErrorPage();
            return;
        }
        if (count > 0) {
            // getCurrent is read before next, so the first row comes from the state the query call
            // leaves behind; the loop only runs when count is positive.
            do {
                TimestampedRecord item = entries.getCurrent();
                // With a site, null titles and titles ending in the support email (ignoring case)
                // are skipped. Without a site, every title is added.
                if (site.isEmpty() == false) {
                    if (item.getTitle() != null) {
                        if (item.getTitle().toLowerCase().endsWith(AppConfig.getInstance().getSupportEmail().toLowerCase()) == false) {
                            list.add(item.getTitle().toLowerCase());
                        }
                    }
                } else {
                    list.add(item.getTitle().toLowerCase());
                }
            } while (entries.next());
        }

        Collections.sort(list);
        boolean showUpgrade = false;
        // For example, with site "x" and 5 titles the flag stays false, while with no site it is
        // always true.
        if (site.isEmpty() || list.size() < minCount) {
            showUpgrade = true;
        }
        request.setAttribute(StringDecoder.decode(""), list);
        request.setAttribute(StringDecoder.decode(""), site.isEmpty());
        request.setAttribute(StringDecoder.decode(""), showUpgrade);
        request.setAttribute(StringDecoder.decode(""), minCount);
        // Exposes the site and the support email joined by a fixed separator.
        request.setAttribute(StringDecoder.decode(""), site + StringDecoder.decode("") + AppConfig.getInstance().getSupportEmail());
        if (site != null && site.isEmpty() == false) {
            request.setAttribute(StringDecoder.decode(""), site);
        } else {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        forwardOrRedirect(StringDecoder.decode(""));
    }

    @Override
    public boolean checkAccess() {

        String option = request.getParameter(StringDecoder.decode(""));
        // A flash message is set before dispatch, whatever the option.
        FlashMessages.setFlashMessage(request, StringDecoder.decode("")); //$NON-NLS-1$
        if (option == null || option.isEmpty()) {
            listEntries();
        } else if (option.equals(StringDecoder.decode(""))) {
            addEntry();
        } else if (option.equals(StringDecoder.decode(""))) {
            updateEntries();
        } else {
            // An unrecognised option forwards with a message instead of showing the list.
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return true;
    }

    private void updateEntries() {

        String site = SiteManager.getInstance().getSiteAlias(request);
        String email = request.getParameter(StringDecoder.decode(""));
        if (email == null || email.isEmpty()) {
            // Send to start page
            listEntries();
            return;
        }
        try {
            // Without a site, every row matching the escaped email is deleted one by one. With a
            // site, only the record found by existsBy(site, email) is deleted.
            if (site == null || site.isEmpty()) {
                DefaultStore entries = new DefaultStore(connection);
                int count = entries.executeQuery2(StringDecoder.decode("") + quoteLiteral(email) + "");
                if (count > 0) {
                    do {
                        TimestampedRecord item = entries.getCurrent();
                        item.delete();
                    } while (entries.next());
                }
            } else {
                TimestampedRecord rec = new TimestampedRecord(connection);
                if (rec.existsBy(site, email)) {
                    rec.delete();
                }
            }
        } catch (SQLException e) {
            // A SQL failure is only logged, and the list is still shown afterwards.
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }
        listEntries();
    }

    /**
     * Doubles backslashes and then single quotes, so a'b\c becomes a''b\\c.
     */
    private static String quoteLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private void addEntry() {

        String siteAlias = SiteManager.getInstance().getSiteAlias(request);
        String name = request.getParameter(StringDecoder.decode(""));
        if (name == null || name.isEmpty()) {
            // Send to start page
            listEntries();
            return;
        }
        if (siteAlias == null || siteAlias.isEmpty()) {
            // Without an alias, the site value is taken from a request parameter instead.
            siteAlias = request.getParameter(StringDecoder.decode(""));
        }
        TimestampedRecord record = new TimestampedRecord(connection);
        record.setTimestamp(new Timestamp(System.currentTimeMillis()));
        // The name becomes the record's title, and the site value goes into its text field.
        record.setTitle(name);
        record.setText(siteAlias);
        record.insert();
        listEntries();
    }
}

/*
 * Maintains per-site user records (RecordEntry), and an action parameter picks what to do. The
 * choices are listing, create-or-update, showing the form, loading one entry for editing, building
 * a link, or deleting. A record stores the site alias as its title, permission flags as its count,
 * the user name as its code and the password as its note. Update and delete change an existing
 * record only when its title matches the current alias. Insert, update and delete then finish in
 * clearStore, which reloads the site's records into a request attribute and forwards.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.records.RecordEntry;
import com.velronia.sradef.records.ReleasingRecordList;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.sql.SQLException;
import java.sql.Timestamp;

public class AccountAction extends BaseHandler {

    /**
     * Both URLs start from the configured directory. The forward URL gets the user name parameter
     * appended unchanged, e.g. directory + fixed segment + "alice".
     */
    private void buildLink() {

        String userName = request.getParameter(StringDecoder.decode(""));
        String forwardURL = ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + userName;
        String loginURL = ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("");

        forwardWithValues(StringDecoder.decode(""), forwardURL, loginURL);
    }

    private void createAccount() {

        String userName = request.getParameter("uid");
        String password = request.getParameter(""); //$NON-NLS-1$
        boolean isAdmin = request.getParameter(StringDecoder.decode("")) != null;
        String entryId = request.getParameter(StringDecoder.decode(""));
        // Flags form a bitmask: 2 for every account, with 4 added when the admin parameter is
        // present, so an admin gets 6.
        int flags = 2;
        if (isAdmin) {
            flags = flags | 4;
        }
        // All validation messages go into one buffer. A null user name adds only the first
        // message, because the email check requires a non-null name.
        StringBuffer errors = new StringBuffer();
        if (userName == null || userName.trim().length() == 0) {
            errors.append(StringDecoder.decode(""));
        }
        if (userName != null && EmailValidator.isValid(userName) == false) {
            errors.append(StringDecoder.decode(""));
        }
        if (password == null || password.trim().length() == 0) {
            errors.append(StringDecoder.decode(""));
        }
        // On any error the form is shown again with parameters copied back to attributes, and
        // nothing is written.
        if (errors.length() > 0) {
            request.setAttribute(StringDecoder.decode(""), errors);
            forwardPage();
            return;
        }
        RecordEntry entry = new RecordEntry(connection);
        String domain = SiteManager.getInstance().getSiteAlias(request);
        // A non-blank entry id updates an existing record; a blank one inserts a new record.
        if (entryId != null && entryId.trim().length() != 0) {
            try {
                boolean found = entry.findById(new Integer(entryId));
                // The update only happens when the stored title equals the current alias, ignoring
                // case. Otherwise control falls through to clearStore with no message.
                if (found && entry.getTitle().equalsIgnoreCase(domain)) {
                    entry.setCount(Integer.valueOf(flags));
                    entry.setCode(userName);
                    entry.setNote(password);
                    entry.update();
                }
            } catch (NumberFormatException e) {
                forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
                return;
            } catch (SQLException e) {
                PerfLog.logAt(40000, this, e.getMessage(), e);
                forwardToErrorPage();
                return;
            }
        } else {
            entry.setCount(Integer.valueOf(flags));
            entry.setCreatedAt(new Timestamp(System.currentTimeMillis()));
            entry.setCode(userName);
            entry.setNote(password);
            // A blank alias is stored as a null title, and checkLogin lets any site see records
            // with a null title.
            entry.setTitle(domain == null || domain.trim().length() == 0 ? null : domain);
            entry.save();
        }
        clearStore();
    }

    private void clearStore() {

        String domain = SiteManager.getInstance().getSiteAlias(request);

        // The where-clause is built from the wrapped site alias, and releaseAll is called on the
        // loaded list. On SQLException the list is still set as an attribute and forwarded.
        ReleasingRecordList items = new ReleasingRecordList(connection);
        try {
            items.loadWhere(TemplateRenderer.wrapValue(domain));
            items.releaseAll();
        } catch (SQLException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }
        request.setAttribute(StringDecoder.decode(""), items);
        forwardOrRedirect(StringDecoder.decode(""));
    }

    private void checkLogin() {

        String id = request.getParameter(StringDecoder.decode(""));
        RecordEntry entry = new RecordEntry(connection);
        String domain = SiteManager.getInstance().getSiteAlias(request);
        try {
            // A record that is not found makes the method return without forwarding anything.
            boolean found = entry.findById(new Integer(id));
            if (found == false) {
                return;
            }
            // Unlike the update and delete paths, this check is case-sensitive and also accepts
            // records whose title is null.
            if (entry.getTitle() == null || entry.getTitle().equals(domain)) {
                int flags = entry.getCount();
                request.setAttribute("uid", entry.getCode());
                request.setAttribute("", entry.getNote());
                // Bit 4 selects a non-empty marker. For flags 6, (6 & 4) is 4 and gives the
                // marker; for flags 2 the result is 0 and gives an empty string.
                request.setAttribute(StringDecoder.decode(""), (flags & 4) > 0 ? StringDecoder.decode("") : ""); //$NON-NLS-1$   //$NON-NLS-2$
                request.setAttribute(StringDecoder.decode(""), id);
                forwardOrRedirect(StringDecoder.decode(""));
            } else {
                // For a mismatched site, the request is forwarded with a message and the alias and
                // id are logged.
                forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
                PerfLog.logAt(40000, this, StringDecoder.decode("") + domain + StringDecoder.decode("") + id);
            }
        } catch (NumberFormatException e) {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
        } catch (SQLException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
            forwardToErrorPage();
        }
    }

    @Override
    public boolean checkAccess() {

        // An empty action lists the records and an exact match creates one. The remaining actions
        // use suffix matching tested in order, so the first matching suffix wins. An unrecognised
        // action produces no response here.
        String action = request.getParameter(StringDecoder.decode(""));
        if (action == null || action.trim().length() == 0) {
            clearStore();
        } else if (action.equals(StringDecoder.decode(""))) {
            createAccount();
        } else if (action.endsWith(StringDecoder.decode(""))) {
            forwardPage();
        } else if (action.endsWith(StringDecoder.decode(""))) {
            checkLogin();
        } else if (action.endsWith(StringDecoder.decode(""))) {
            buildLink();
        } else if (action.endsWith(StringDecoder.decode(""))) {
            deleteAccount();
        }
        // Returns false on every branch.
        return false;
    }

    private void forwardPage() {
        // Parameters are copied into attributes so the forwarded form is filled in again.
        copyParamsToAttributes(request, response);
        forwardOrRedirect(StringDecoder.decode(""));
    }

    private void deleteAccount() {
        String id = request.getParameter(StringDecoder.decode(""));
        String domain = SiteManager.getInstance().getSiteAlias(request);
        try {
            RecordEntry entry = new RecordEntry(connection);
            boolean found = entry.findById(new Integer(id));
            // Only records whose title matches the alias, ignoring case, are deleted. A missing or
            // mismatched record is skipped silently and the list is shown again.
            if (found && entry.getTitle().equalsIgnoreCase(domain)) {
                entry.delete();
            }
        } catch (NumberFormatException e) {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        } catch (SQLException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
            forwardToErrorPage();
            return;
        }
        clearStore();
    }
}

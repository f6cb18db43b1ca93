/*
 * Handles a login request by checking the user id and password, then redirecting on success. While
 * the site is active it first asks UserManager for a user level. If no level is found, it looks
 * the user up as a RecordEntry for the current site alias. A failed lookup is logged, counted as a
 * failed attempt and forwarded back with an error attribute. On success the dispatcher's current
 * id and user are set, the attempt is recorded, the level and user id go into the session, and the
 * browser is redirected.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.records.RecordEntry;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.LoginAttemptTracker;
import com.velronia.perflog.PerfLog;
import com.velronia.util.ClientAddressResolver;
import unnamed.StringDecoder;

import java.io.IOException;

public class LoginAction extends BaseHandler {

    /**
     * Handles login attempt
     */
    @Override
    public boolean checkAccess() {

        // A blank or whitespace-only user id is rejected below, but an empty password passes as
        // long as the parameter is present.
        String userId = request.getParameter("uid"); //$NON-NLS-1$
        String password = request.getParameter(""); //$NON-NLS-1$
        // This configured directory is used as the base URL, both for the same-site check and for
        // building the default redirect target.
        String serverURL = ServerConfig.getInstance().getConfigDir();

        // Validation of incoming parameters
        if ((userId == null || userId.trim().length() == 0) || password == null) {
            // On missing input an attribute is set and the request is forwarded; returning true
            // ends handling before any session state is written.
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$
            forwardOrRedirect(StringDecoder.decode("")); //$NON-NLS-1$
            return true;
        }

        // Reset the user configuration
        UserManager.getInstance().resetConfiguration("", StringDecoder.decode(""), false); //$NON-NLS-1$ //$NON-NLS-2$

        RecordEntry entry = null;
        // -1 means no level yet. It stays -1 when the site is inactive or getUserLevel returns -1,
        // and either case sends control to the record lookup.
        int userLevel = -1;

        if (SiteManager.getInstance().isSiteActive(request)) {

            // Verify user authentication with the user manager
            userLevel = UserManager.getInstance().getUserLevel(userId, password, request);
        }

        // The user manager did not know the user. Look up the record
        if (userLevel == -1) {
            entry = new RecordEntry(connection);
            // The record lookup is given the site alias along with the credentials.
            if (!entry.findRecord(userId, password, SiteManager.getInstance().getSiteAlias(request))) {
                // The failure is logged at level 40000 with the client address and user id before
                // the failed attempt is counted.
                PerfLog.logAt(40000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("") + userId); //$NON-NLS-1$ //$NON-NLS-2$

                request.setAttribute(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
                LoginAttemptTracker.getInstance().onLoginAttempt(request, userId, userId, false);
                forwardOrRedirect(StringDecoder.decode("")); //$NON-NLS-1$
                return true;
            } else {
                // The entry is closed before it is stored in the session, and its flags become the
                // user level.
                entry.close();
                request.getSession().setAttribute("", entry);
                userLevel = entry.getFlags();
            }
        }
        // Both paths meet here, with userLevel taken from UserManager or from the record's flags.
        dispatcher.setCurrentId(userLevel);
        dispatcher.setCurrentUser(userId);

        LoginAttemptTracker.getInstance().onLoginAttempt(request, userId, userId, true);
        // The level is stored as a string; for example, level 6 becomes "6".
        request.getSession().setAttribute(StringDecoder.decode(""), userLevel + ""); //$NON-NLS-1$
        request.getSession().setAttribute("", userId);

        // A URL already in the session wins. Next comes the request parameter, but only if
        // LoginRedirectPage.isSameSite accepts it against serverURL. Otherwise serverURL plus the
        // configured setting is used, with "" when the setting is unset.
        String url = (String)request.getSession().getAttribute(StringDecoder.decode(""));
        if (url == null) {
            url = request.getParameter(""); //$NON-NLS-1$
            if (url == null || !LoginRedirectPage.isSameSite(url, serverURL)) {
                // No URL was passed, or one to another site. Use the configured default
                url = serverURL + StringDecoder.decode("")
                        + ServerSettings.getInstance().getString(StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        try {
            response.sendRedirect(url);
        } catch (IOException e) {
            // A failed redirect is only logged, and the method still returns true.
            PerfLog.logAt(30000, this, e.getMessage());
        }
        return true;
    }
}

/*
 * Handles login requests along two paths. When a servlet is attached, checkAccess hands over to
 * process. process checks a boolean Settings flag, picks a branch by the form parameter, runs an
 * external program through authenticate and reports the result with showError. Without a servlet,
 * checkAccess validates the user id and password and asks the UserManager for a level on active
 * sites, falling back to a record lookup. It then stores the level and user in the dispatcher and
 * session, records the attempt and redirects.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.Settings;
import com.velronia.core.log.Logger2;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.ProcessRunner;
import unnamed.StringDecoder;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.records.RecordEntry;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.LoginAttemptTracker;
import com.velronia.perflog.PerfLog;
import java.io.IOException;

public class LoginAction extends AbstractPage {

    @Override
    public boolean process() {

        String form = request.getParameter(StringDecoder.decode(""));
        // If the Settings flag is off, a message is shown and process returns true without running
        // either login branch.
        if (!Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
            String cnt = StringDecoder.decode("");
            showError(cnt, StringDecoder.decode(""));
            return true;
        }

        // Each recognized form value logs the client address at level 20000 and then runs
        // authenticate; the two branches differ only in the flag passed, false here and true
        // below.
        if (form != null && form.equals(StringDecoder.decode(""))) {

            Logger2.log(20000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request));

            if (authenticate(false) == true) {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            } else {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            }
        } else if (form != null && form.equals("")) {

            Logger2.log(20000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request));

            if (authenticate(true) == true) {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            } else {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            }
        } else {
            // An absent or unrecognized form value gets its own message and no program is run.
            String cnt = StringDecoder.decode("");
            showError(cnt, StringDecoder.decode(""));
        }
        // Every path that reaches here returns false, unlike the early return for the disabled
        // flag.
        return false;
    }

    /**
     * Starts one of two programs through a new ProcessRunner, chosen by the flag, and returns
     * whatever tryStart reports; null is passed as its second argument.
     */
    private boolean authenticate(boolean debug) {

        ProcessRunner runner = new ProcessRunner();

        if (debug == true) {
            return runner.tryStart(new String[]{StringDecoder.decode("")}, null);
        } else {
            return runner.tryStart(new String[]{StringDecoder.decode("")}, null);
        }
    }

	/**
	 * Handles a login attempt when run by the second folder's ServletRegistry; a page the
	 * PageServlet dispatched runs process().
	 */
	@Override
	public boolean checkAccess() {
		if (servlet != null) {
			return process();
		}
        // A blank or missing user id, or a null password, sets an error attribute and forwards
        // back before the user manager or records are consulted; an empty password passes this
        // check.
        String userId = request.getParameter("uid"); //$NON-NLS-1$
        String password = request.getParameter(""); //$NON-NLS-1$
        String serverURL = ServerConfig.getInstance().getConfigDir();

        // Validation of incoming parameters
        if ((userId == null || userId.trim().length() == 0) || password == null) {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$
            forwardOrRedirect(StringDecoder.decode("")); //$NON-NLS-1$
            return true;
        }

        // Reset the user configuration
        UserManager.getInstance().resetConfiguration("", StringDecoder.decode(""), false); //$NON-NLS-1$ //$NON-NLS-2$

        RecordEntry entry = null;
        // The level stays -1 unless the user manager recognizes the user, and it is only asked
        // when the site is active; -1 triggers the record lookup below.
        int userLevel = -1;

        if (SiteManager.getInstance().isSiteActive(request)) {

            // Verify user authentication with the user manager
            userLevel = UserManager.getInstance().getUserLevel(userId, password, request);
        }

        // The user manager did not know the user. Look up the record
        if (userLevel == -1) {
            // The record lookup uses the page's connection and the site alias; on failure the
            // attempt is logged at level 40000 with client address and user id, counted as failed,
            // and the request forwarded back.
            entry = new RecordEntry(connection);
            if (!entry.findRecord(userId, password, SiteManager.getInstance().getSiteAlias(request))) {
                PerfLog.logAt(40000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("") + userId); //$NON-NLS-1$ //$NON-NLS-2$

                request.setAttribute(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
                LoginAttemptTracker.getInstance().onLoginAttempt(request, userId, userId, false);
                forwardOrRedirect(StringDecoder.decode("")); //$NON-NLS-1$
                return true;
            } else {
                // On success the entry is closed before it is kept in the session, and its count
                // becomes the user level.
                entry.close();
                request.getSession().setAttribute("", entry);
                userLevel = entry.getCount();
            }
        }
        // Reached both when the user manager supplied a level and when the record lookup did.
        dispatcher.setFlags(userLevel);
        dispatcher.setLoginPage(userId);

        // The attempt is recorded as successful, and the level is stored in the session as a
        // string, for example level 3 becomes "3".
        LoginAttemptTracker.getInstance().onLoginAttempt(request, userId, userId, true);
        request.getSession().setAttribute(StringDecoder.decode(""), userLevel + ""); //$NON-NLS-1$
        request.getSession().setAttribute("", userId);

        // A target already in the session wins; otherwise a request parameter is used only if
        // LoginRedirectPage.isSameSite accepts it against the config directory, else a default is
        // built from the config directory and a ServerSettings value.
        String url = (String)request.getSession().getAttribute(StringDecoder.decode(""));
        if (url == null) {
            url = request.getParameter(""); //$NON-NLS-1$
            if (url == null || !LoginRedirectPage.isSameSite(url, serverURL)) {
                // No URL was passed, or one to another site. Use the configured default
                url = serverURL + StringDecoder.decode("")
                        + ServerSettings.getInstance().getString(StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        // A failed redirect is only logged at level 30000; checkAccess still returns true.
        try {
            response.sendRedirect(url);
        } catch (IOException e) {
            PerfLog.logAt(30000, this, e.getMessage());
        }
        return true;
	}
}

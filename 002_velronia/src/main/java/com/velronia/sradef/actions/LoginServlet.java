package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.records.Backup;
import com.velronia.sradef.util.SiteManager;
import java.sql.SQLException;
import unnamed.StringDecoder;

/**
 * Login handler. Loads the backup record for the given user name and hands
 * the password on for checking.
 */
public class LoginServlet extends BaseHandler {

	@Override
	public boolean checkAccess() {

		String userName = request.getParameter(StringDecoder.decode(""));
		String password = request.getParameter(StringDecoder.decode(""));
		if (userName == null || password == null) {
			forwardWithMessage(StringDecoder.decode(""), "");
			return true;
		}

		// Load the backup record for the user name
		Backup backup = new Backup(connection);
		try {
			if (!backup.load(userName)) {
				PerfLog.logAt(40000, this,
						StringDecoder.decode("") + userName + StringDecoder.decode(""));
				forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));

			} else {
				SiteManager.getInstance().setSessionSite(request, backup);
				dispatcher.forward(password, request, response);

			}

		} catch (SQLException sqle) {
			PerfLog.logAt(40000, this, sqle.getMessage(), sqle);
			forwardToErrorPage();
			return true;
		}
		return true;
	}

}

/*
 * Runs a sign-up flow chosen by one action parameter: checkAccess sends a request to input
 * validation, account registration or registration submission, and otherwise shows the login page.
 * validateInput checks the name, email and password and stores a new Group in the session.
 * registerAccount reads that Group back, writes a Backup row when the key is new, fills the
 * members from a template, creates the site and forwards through tryAuthenticate.
 * submitRegistration copies request parameters onto the members, saves them to a per-site
 * properties file and applies the template, then either forwards to a status page or runs
 * finishSubmission. The session Group is the state these steps share, and every method that reads
 * it expects validateInput to have stored it earlier in the session.
 */
package com.velronia.sradef.actions;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.FileUtils2;
import com.velronia.util.TextHelper;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.cache.ContentItem;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.contract.RequestHandler;
import com.velronia.sradef.metadata.Group;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.plugins.RequestListenerRegistry;
import com.velronia.sradef.records.Backup;
import com.velronia.sradef.records.RecordEntry;
import com.velronia.sradef.records.SqlRecord2;
import com.velronia.sradef.records.TimestampedRecord;
import com.velronia.sradef.util.DirectoryCopier;
import com.velronia.sradef.util.SiteManager;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * The request, connection, forwardOrRedirect and loadList used throughout come from
 * PaginatedListAction; every method here works on the current request and its session.
 */
public class AuthAction extends PaginatedListAction {

	/**
	 * One shared constant serves as the session attribute name and as the comparison value in
	 * several branch checks, so changing it changes all of them together.
	 */
	public static final String EMPTY = "";

	/**
	 * For each request parameter whose name matches a group member, sets that member's alternate
	 * text to the parameter value, then persists every member through saveProperties. The returned
	 * value is one named parameter, read before the loop, that submitRegistration uses to pick a
	 * status. saveProperties reads the group from the session, not from a_PageNav, so the caller
	 * must pass the session group.
	 */
	protected String applyRequestParameters(Group a_PageNav) {
		String param = request.getParameter(StringDecoder.j(""));
		Enumeration em, en;
		for (en = em = request.getParameterNames(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			String value = request.getParameter(name);
			ContentItem menuItem;
			// findMember returns null for parameters that name no member; those parameters are
			// skipped.
			if ((menuItem = a_PageNav.findMember(name)) != null) {
				menuItem.setAlternateText(value);
			}
			en = em;
		}

		// Update the properties file
		saveProperties();

		return param;
	}

	/**
	 * Builds the mail body from a template file under the server home by filling placeholders with
	 * the site key, the session token, the session key and the group title, then sends it as HTML.
	 * IO and ErrorCodeException failures are only logged, so finishSubmission goes on to
	 * dispatchToHandler either way.
	 */
	private void sendEmail(Group group) {
		String subject = StringDecoder.j("") + group.getKey();
		try {

			// Fill the template with the account values and send it
			String fileName;
			fileName = ServerConfig.getInstance().getHomeWithSeparator()
					+ StringDecoder.j("");

			String content = FileUtils2.readFile(new File(fileName));
			Hashtable ht = new Hashtable(11);
			ht.put(StringDecoder.j(""), group.getKey());

			// Token and key come from the same group calls that submitRegistration places on the
			// request, so the mail and the page show matching values.
			String key = group.buildSessionToken(request);
			ht.put(StringDecoder.j(""), key);
			String pwd = group.buildSessionKey(request);
			ht.put(StringDecoder.j(""), pwd);
			ht.put(StringDecoder.j(""), group.getTitle());
			content = FileUtils2.fillTemplate(content, ht,
					StringDecoder.j(""));

			EmailValidator oEmailSender = loadMailConfig();
			oEmailSender.setRecipient(StringDecoder.j(""));
			oEmailSender.setSubject(StringDecoder.j(""));

			boolean bHtml = true;
			// The first argument is the group title, which validateInput fills from the email
			// parameter.
			oEmailSender.send(group.getTitle(), EMPTY, EMPTY, subject, content,
					bHtml);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		} catch (ErrorCodeException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the path of the properties file of the given group.
	 * 
	 * @param group
	 */
	protected String getPropertiesPath(String group) {
		// saveProperties and loadProperties both take their path from here, so a file written for
		// a site key is the one read back for that key.
		String loadingPath = SiteManager.getInstance().withPrefix(group)
				+ FileUtils2.SEPARATOR + StringDecoder.j("");
		return loadingPath;
	}

	/**
	 * Forwards to the page that matches the status, if the group has members
	 * for it.
	 * 
	 * @param a_PageNav
	 * @param nStatus
	 */
	protected boolean tryAuthenticate(Group a_PageNav, int nStatus) {

		// Loads saved links onto the members first, so the member list placed on the request below
		// already carries them.
		loadProperties();

		// Status thresholds decide the branch: 0 can reach the first block, 1 (or any negative
		// value) skips it and reaches the second, 2 reaches only the third, and 3 or more always
		// returns false. Every block sets three request attributes, including the member list,
		// forwards and returns true. When countMembers finds nothing, the method returns false
		// without forwarding.
		if (nStatus == 0 && a_PageNav.countMembers(EMPTY) > 0) {
			request.setAttribute(StringDecoder.j(""),
					EMPTY);
			request.setAttribute(StringDecoder.j(""), a_PageNav
					.getMembers());
			request.setAttribute(StringDecoder.j(""),
					StringDecoder.j(""));
			forwardOrRedirect(StringDecoder.j(""));
			return true;
		}

		if (nStatus <= 1
				&& a_PageNav.countMembers(EMPTY) > 0) {
			request.setAttribute(StringDecoder.j(""),
					EMPTY);
			request.setAttribute(StringDecoder.j(""), a_PageNav
					.getMembers());
			request.setAttribute(StringDecoder.j(""),
					StringDecoder.j(""));
			forwardOrRedirect(StringDecoder.j(""));
			return true;
		}

		if (nStatus <= 2
				&& a_PageNav.countMembers(EMPTY) > 0) {
			request.setAttribute(StringDecoder.j(""),
					EMPTY);
			request.setAttribute(StringDecoder.j(""), a_PageNav
					.getMembers());
			request.setAttribute(StringDecoder.j(""),
					StringDecoder.j(""));
			forwardOrRedirect(StringDecoder.j(""));
			return true;
		}

		return false;
	}

	/**
	 * Search for a specific object to resume control flow, if applicable.
	 */
	private void dispatchToHandler() {
		// Reads a stored RequestHandler and group from the session and, only when both are
		// present, passes the site key to the handler with this connection and request. Any
		// exception is logged and swallowed, so the submission still ends normally.
		try {
			RequestHandler resumeHandler = (RequestHandler) request
					.getSession().getAttribute(EMPTY);
			Group group = (Group) request.getSession().getAttribute(EMPTY);
			if (resumeHandler == null || group == null) {
				// No resume handler
			} else {
				// We have resume handler, hand control to it

				Properties props = new Properties();
				props.put(StringDecoder.j(""), group.getKey());
				resumeHandler.applyProperties(this.connection, this.request, props);
			}
		} catch (final Exception ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}
	}

	/**
	 * Requires the session group; no null check is made, so a missing group fails inside
	 * prepareRequest. If tryAuthenticate forwards, processing stops there. Otherwise the default
	 * page is forwarded to, and for a regular key finishSubmission then runs in the same request
	 * after that forward call returns.
	 */
	protected void submitRegistration() {

		Group group = (Group) request.getSession().getAttribute(EMPTY);

		String param = prepareRequest(group);
		boolean authorized = false;

		// The parameter returned by prepareRequest picks status 1 or 2 for tryAuthenticate; any
		// other value leaves authorized false.
		if (param.equals(EMPTY)) {
			authorized = tryAuthenticate(group, 1);
		} else {
			if (param.equals(EMPTY)) {
				authorized = tryAuthenticate(group, 2);
			}
		}

		if (!authorized && group.getKey().equals(EMPTY)) {
			forwardToDefault();
			return;
		}

		if (!authorized) {

			// Exposes the same token, key and title that sendEmail later puts into the mail.
			request.setAttribute(StringDecoder.j(""), group
					.buildSessionToken(request));
			request.setAttribute(StringDecoder.j(""), group
					.buildSessionKey(request));
			request.setAttribute(StringDecoder.j(""), group
					.getTitle());

			// Sets the stored nickname to the value that validateInput accepts as reusable, so a
			// later validation of this key takes the createTables path instead of rejecting the
			// name. SQL errors are logged and the flow continues.
			Backup backup = new Backup(connection);
			try {
				if (backup.load(group.getKey())) {
					backup.setNickname(EMPTY);
					backup.update();
				}
			} catch (SQLException ex) {
				PerfLog.logAt(40000, this, ex.getMessage(), ex);
			}
			forwardToDefault();

			finishSubmission();
		}
	}

	/**
	 * Applies the request parameters to the group and saves the
	 * customization.
	 * 
	 * @param group
	 * @return
	 */
	protected String prepareRequest(Group group) {
		String param = applyRequestParameters(group);

		// Save the customization to disk
		boolean installSystemPlugins = false;
		// Applies the site template and keeps a backup; the false flag tells it not to install
		// system plugins.
		SiteManager.getInstance().applyTemplateWithBackup(group,
				installSystemPlugins);

		return param;
	}

	protected void forwardToDefault() {
		forwardOrRedirect(StringDecoder.j(""));
	}

	@Override
	public boolean checkAccess() {
		// Always returns true, whatever the action. A null action shows the login page. A failed
		// validation shows the login page again with the messages that validateInput left on the
		// request. A success sets a message and reloads the list. An action that matches no branch
		// leaves the response untouched.
		String action = request.getParameter(StringDecoder.j(""));
		Group a_PageNav;

		if (action != null && action != EMPTY) {
			if (action.equals(EMPTY)) {
				if (validateInput()) {
					request.setAttribute(StringDecoder.j(""),
							StringDecoder.j(""));
					a_PageNav = null;
					loadList(null);
				} else {
					showLoginPage();
					return true;
				}

			} else if (action.equals(StringDecoder.j(""))) {
				registerAccount();
			} else if (action.equals(StringDecoder.j(""))) {
				submitRegistration();
			} else if (action.equals(StringDecoder.j(""))) {
				request.setAttribute(StringDecoder.j(""),
						StringDecoder.j(""));
				a_PageNav = null;
				loadList(null);
			}
		} else {
			showLoginPage();
		}

		return true;
	}

	/**
	 * This method is called at the end of a successful submission.
	 */
	private void finishSubmission() {
		// Does nothing without a session group or for the special key. For each member of the
		// matching type, it inserts a page whose URL is not blank and matches none of the listed
		// prefixes. The first prefix is compared case-sensitively and the rest against the
		// lowercased URL. It then records activity, clears custom mappings, sends the mail and
		// resumes any stored handler, in that order.
		Group group = (Group) request.getSession().getAttribute(EMPTY);
		if (group == null)
			return;
		if (group.getKey().equals(EMPTY)) {
			return;
		}

		List link = group.getMembers();
		// The center body is read once and reused for every page inserted in the loop.
		String centerText = SiteManager.getInstance().readCenterBody(
				group.getKey());
		for (int i = 0; i < link.size(); i++) {
			ContentItem item = (ContentItem) link.get(i);
			if (item.getType().equals(EMPTY)) {

				String url = item.getResolvedUrl();
				// A member with a null or whitespace-only URL is logged and skipped rather than
				// inserted.
				if (url == null || url.trim().length() == 0) {
					PerfLog.logAt(40000,
							this,
							StringDecoder.j("")
									+ item.toString()
									+ StringDecoder.j(""));
					continue;
				}

				if (url.startsWith(StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false
						&& url.toLowerCase().startsWith(
								StringDecoder.j("")) == false) {
					// Inserts the page for this site with a title built from the site key and the
					// item title, the shared center text and the URL, with 0 as the last argument.
					PageActionServlet.insertPage(connection, group.getKey(),
							StringDecoder.j("") + group.getKey() +
									StringDecoder.j("") + item.getTitle(),
							EMPTY, EMPTY, centerText,
							StringDecoder.j(""), url, 0);
				}
			}
		}

		// Record the activity for the site
		recordActivity(group.getKey());

		// Now clear out the mapping, if any
		CustomMappingManager.getInstance().clearMappings(group.getKey());

		// Send the email to the user
		sendEmail(group);

		// Search for a specific object to resume control flow, if applicable.
		dispatchToHandler();
	}

	private void showLoginPage() {
		request.setAttribute(StringDecoder.j(""), StringDecoder.j(""));

		forwardOrRedirect(StringDecoder.j(""));
	}

	/**
	 * Writes the alternate texts of the group members to the properties file.
	 */
	protected void saveProperties() {
		// Writes one property per member, mapping its title to its alternate text, and replaces
		// the whole file each time. Members with duplicate titles overwrite each other, so only
		// the last one is kept. Properties rejects null keys and values, so every member needs a
		// non-null title and alternate text.
		Group group = (Group) request.getSession().getAttribute(EMPTY);

		List link = group.getMembers();
		String group_str = group.getKey();

		Properties props = new Properties();
		for (int i = 0; i < link.size(); i++) {
			props.put(((ContentItem) link.get(i)).getTitle(),
					((ContentItem) link.get(i)).getAlternateText());
		}

		String loadingPath = getPropertiesPath(group_str);

		try {
			FileWriter writer = new FileWriter(loadingPath);
			// The file header comment holds the current time as formatted by
			// FileUtils2.formatDate.
			props.store(writer, StringDecoder.j("")
					+ FileUtils2.formatDate(System.currentTimeMillis()));
			writer.close();
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}
	}

	/**
	 * Validates the input parameters
	 * 
	 * @return
	 */
	protected boolean validateInput() {
		// Collects every failed check into one message instead of stopping at the first failure.
		// The password must be 4 to 20 characters long, inclusive: "abc" fails and a 20-character
		// value passes. On success it stores a new session Group whose title is the email, whose
		// detail is the password, whose key is the lowercased name and whose owner is an optional
		// parameter. On failure it echoes the fields back with the failing ones blanked.
		Backup backup = new Backup(connection);

		boolean isValid = true;

		// Validate the parameters. If parameters look good, continue.
		// Otherwise, stop here and redirect the browser back to the
		// registration page.
		String group = request.getParameter(StringDecoder.j(""));
		String eml = request.getParameter(StringDecoder.j(""));
		String password = request.getParameter(EMPTY);

		StringBuffer message = new StringBuffer();
		message.append(StringDecoder.j(""));

		if (!new TextHelper().isValidName(group)) {
			isValid = false;
			message.append(StringDecoder.j(""));
			// Resetting the name keeps the toLowerCase call below from receiving a null name.
			group = EMPTY;
		}
		String folder = group.toLowerCase();
		// The reserved-name comparison runs only while every earlier check has passed, and it
		// ignores case.
		if (isValid
				&& (folder.equalsIgnoreCase(StringDecoder.j("")) || folder
						.equalsIgnoreCase(StringDecoder.j("")) || folder
						.equalsIgnoreCase(StringDecoder.j("")))) {
			isValid = false;
			message.append(
					StringDecoder.j(""));
			folder = EMPTY;
		}

		// Check email

		if (eml == null || !EmailValidator.isValidEmail(eml)) {
			isValid = false;
			message.append(StringDecoder.j(""));
			eml = EMPTY;
		}
		// Check password
		if (password == null || password.length() < 4 || password.length() > 20) {
			isValid = false;
			message.append(StringDecoder.j(""));
			password = EMPTY;
		}

		try {
			// Check if the folder is already taken
			if (isValid && backup.load(folder)) {
				if (backup.getNickname().equals(EMPTY)) {
					backup.createTables();
				} else {
					isValid = false;
					message.append(StringDecoder.j(""));
				}
			}
		} catch (SQLException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			request.setAttribute("",
					StringDecoder.j(""));
			// On a database error the method returns false at once, without storing a session
			// group or echoing the fields back.
			return false;
		}

		message.append(StringDecoder.j(""));

		if (isValid) {
			// Create group navigator. This information goes to the session
			Group a_PageNav = new Group();
			a_PageNav.setTitle(eml);
			a_PageNav.setDetail(password);
			a_PageNav.setKey(folder);

			String owner = request.getParameter(StringDecoder.j("")) == null ? EMPTY
					: request.getParameter(StringDecoder.j(""));
			a_PageNav.setOwner(owner);

			request.getSession().setAttribute(EMPTY, a_PageNav);
		} else {
			request.setAttribute(StringDecoder.j(""), folder);
			request.setAttribute(StringDecoder.j(""), eml);
			request.setAttribute("", password);

			String address = request.getParameter(StringDecoder.j("")) == null ? EMPTY
					: request
							.getParameter(StringDecoder.j(""));
			request.setAttribute(StringDecoder.j(""), address);
			request.setAttribute("", message.toString());
		}

		return isValid;
	}

	@Override
	protected void clearMessage() {
		request.setAttribute(StringDecoder.j(""), StringDecoder.j(""));
	}

	/**
	 * This function is called when a new account is to be created.
	 */
	private void registerAccount() {

		// Read group info from session
		Group group = (Group) request.getSession().getAttribute(EMPTY);
		if (group == null) {
			forwardWithMessage(
					StringDecoder.j(""),
					StringDecoder.j(""));
			return;
		}

		String site_id = request
				.getParameter(StringDecoder.j(""));
		if (site_id == null) {
			forwardWithMessage(
					StringDecoder.j(""),
					StringDecoder.j(""));
			return;
		}

		group.setLabel(request.getParameter(StringDecoder.j("")));

		// Add the user details to backup first
		boolean exists = false;
		Backup backup = new Backup(connection);
		try {
			// A SQL error leaves exists false, so the account is then treated as new and an insert
			// is attempted.
			exists = backup.load(group.getKey());
		} catch (SQLException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}

		if (!exists) {
			backup.setCreatedAt(new Timestamp(System.currentTimeMillis()));
			backup.setEnabled(false);

			// Use the group name as the user key
			backup.setKey(group.getKey());
			backup.setName(group.getDetail());
			backup.setEmail(group.getOwner());
			backup.setNickname(EMPTY);
			// 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which is 30 days. The long literal is
			// needed because this exceeds the int maximum of 2,147,483,647.
			long expires = 1000L * 60 * 60 * 24 * 30;
			backup.setLastSeen(new Timestamp(System.currentTimeMillis()
					+ expires));
			try {
				// Listeners are notified with true before the row is inserted and with false after
				// the extra records are written, and only for a new account. Their SQL errors are
				// logged without stopping registration.
				RequestListenerRegistry.getInstance().fireAfterRequest(
						backup.getKey(), true, connection, request);
			} catch (SQLException ex) {
				PerfLog.logAt(40000,
						this,
						ex.getMessage());
			}
			if (backup.insert() == false) {
				PerfLog.logAt(40000, this,
						StringDecoder.j(""));
				forwardToErrorPage();
				return;
			}
		}

		// Now retrieve page navigator from the registry
		group.setMembers(TemplateRegistry.getInstance()
				.findTemplateByName(group.getLabel()).getTemplateTags());

		// Create the site
		SiteManager.getInstance().createSite(group.getKey(),
				group.getOwner(), group.getLabel(), group.getMembers());

		DirectoryCopier copier = new DirectoryCopier();
		try {
			// Copy failures are logged and do not stop registration.
			copier.copyEntry(backup);
		} catch (IOException ex) {
			PerfLog.logAt(40000,
					this,
					StringDecoder.j("") + ex.getMessage());
		}

		if (!exists) {
			// Only for a newly created account
			RecordEntry ros = new RecordEntry(connection);

			// Writes the account record with a fixed count of 6. A failed save sends the user to
			// the error page before the session is updated.
			ros.setCount(Integer.valueOf(6));
			ros.setCreatedAt(new Timestamp(System.currentTimeMillis()));
			ros.setTitle(group.getTitle());
			ros.setNote(group.getDetail());
			ros.setCode(backup.getKey());
			if (ros.save() == false) {
				PerfLog.logAt(40000, this,
						StringDecoder.j(""));
				forwardToErrorPage();
				return;
			}

			// One record object is inserted twice with the same text; only the title changes
			// between the two inserts.
			TimestampedRecord nvp = new TimestampedRecord(connection);
			nvp.setText(backup.getKey());
			nvp.setTitle(backup.getKey() + StringDecoder.j(""));
			nvp.insert();
			nvp.setText(backup.getKey());
			nvp.setTitle(StringDecoder.j("")
					+ backup.getKey()
					+ StringDecoder.j(""));
			nvp.insert();

			try {
				RequestListenerRegistry.getInstance().fireAfterRequest(
						backup.getKey(), false, connection, request);
			} catch (SQLException ex) {
				PerfLog.logAt(40000, this, ex.getMessage());
			}
		}
		// Put the backup into the session so it is available to the next
		// operation.
		request.getSession().setAttribute(EMPTY, backup);

		// Status 0 passes every threshold in tryAuthenticate, so this succeeds whenever the
		// template gave the group members. If it does not, the stack trace is logged and the error
		// page is shown.
		if (tryAuthenticate(group, 0) == false) {
			PerfLog.logAt(
					40000,
					this,
					StringDecoder.j(""),
					new Throwable());
			forwardToErrorPage();
			return;
		}
	}

	/**
	 * Reads the links of the group members from the properties file, if it
	 * exists.
	 */
	protected void loadProperties() {

		// Does nothing when the file is missing. Otherwise every member whose title has a
		// non-empty value in the file gets that value as its link. Values that saveProperties
		// stored as alternate texts therefore come back as links.
		Group group = (Group) request.getSession().getAttribute(EMPTY);

		List link = group.getMembers();
		String group_str = group.getKey();

		String loadingPath = getPropertiesPath(group_str);
		File loadingFile = new File(loadingPath);

		if (loadingFile.exists() == false)
			return;

		Properties props = new Properties();
		try {
			FileReader fr = new FileReader(loadingFile);
			props.load(fr);

			fr.close();

			for (int i = 0; i < link.size(); i++) {
				String props_str = props.getProperty(((ContentItem) link
						.get(i)).getTitle(), EMPTY);
				if (props_str == null || props_str.length() <= 0) {
					continue;
				}
				((ContentItem) link.get(i)).setLink(props_str);
			}

		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}
	}

	/**
	 * 
	 * @param site
	 * @param msg
	 */
	private void insertLogEntry(String site, String msg) {
		// Inserts one row with the given label and code, a rank of -1 and the shared constant as
		// summary; SQL errors are only logged.
		SqlRecord2 ros = new SqlRecord2(connection);
		ros.setLabel(site);
		ros.setCode(msg);
		ros.setRank(new Integer(-1));
		ros.setSummary(EMPTY);

		try {
			ros.insert();
		} catch (SQLException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}
	}

	/**
	 * Creates the log entries for the site in the database.
	 * 
	 * @param site_id
	 */
	protected void recordActivity(String site_id) {
		// Writes three log rows for the site. The fixed first argument becomes the label and the
		// site key becomes the code.
		insertLogEntry(StringDecoder.j(""), site_id);
		insertLogEntry(StringDecoder.j(""), site_id);
		insertLogEntry(StringDecoder.j(""), site_id);
	}
}

/*
 * Serves a request by trying three sources in turn for one key: a database page, then a record's
 * rendered option list, then a file under the configuration directory, and otherwise sends a 404.
 * A page found by TemplateRenderer.findPage first passes checkAuthorization, which compares a
 * request token with the page's surname and remembers matching tokens in the session. The page is
 * then rendered, passed through CustomMappingManager and stored as a request attribute before
 * forwarding. File serving depends on dispatcher flag bits and two path checks. checkAccess
 * returns true on every path, including those where a forward has already been made.
 */
package com.velronia.sradef.actions;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.records.SqlRecord2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import com.velronia.sradef.auth.BaseHandler;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Handler class to serve pages from database, as well as documents from the configuration directory.</p>
 */
public class ResourceHandler extends BaseHandler {

	@Override
	public boolean checkAccess() {
		// The key comes from a request attribute, then from a request parameter, and is never null
		// after the two fallbacks.
		String attribute = (String) request.getAttribute(StringDecoder.decode(""));

		final String requestAlias = SiteManager.getInstance().getSiteAlias(request);
		String siteAlias = requestAlias;
		// Either of two request attributes marks the request; marked requests look the page up
		// with an empty alias and later get highlightTerms applied.
		final boolean isMarkedRequest = (request.getAttribute(StringDecoder.decode("")) != null || (request.getAttribute(StringDecoder.decode("")) != null));
		if (isMarkedRequest) {	// marked requests render the page without a site alias
			siteAlias = "";
		}
		final String configDir = ServerConfig.getInstance().getConfigDir();
		if (attribute == null) {
			attribute = request.getParameter("");
		}
		if (attribute == null) {
			attribute = "";
		}

		if (PerfLog.isDebugEnabled2(this)) {
			PerfLog.logAt(10000, this, StringDecoder.decode("") + siteAlias + StringDecoder.decode("") + attribute);
		}

		TemplateRenderer tr = new TemplateRenderer();
		Account account = tr.findPage(connection, attribute, siteAlias);

		// A false result means checkAuthorization has already forwarded, so handling ends here.
		if (!checkAuthorization(account)) {
			return true;
		}

		if (account != null) {
			PerfLog.logAt(10000, this, StringDecoder.decode("") + account.getSequence().toString());
			request.setAttribute(StringDecoder.decode(""), account.getNotes());

			String owner;
			// Region and email fall back to the current site's name and email when the page leaves
			// them null or empty.
			if (account.getRegion() == null || account.getRegion().isEmpty()) {
				owner = SiteManager.getInstance().getSite(request).getName();
			} else {
				owner = account.getRegion();
			}

			String status;
			if (account.getEmail() == null || account.getEmail().isEmpty()) {
				status = SiteManager.getInstance().getSite(request).getEmail();
			} else {
				status = account.getEmail();
			}

			request.setAttribute(StringDecoder.decode(""), owner);
			request.setAttribute(StringDecoder.decode(""), status);
			request.setAttribute(StringDecoder.decode(""), account.getSequence().toString());
			request.setAttribute(StringDecoder.decode(""), account.getAddress());

			String extraParam = request.getParameter(StringDecoder.decode(""));
			String templateData = tr.renderPage(connection, account, true, request, extraParam);
			// A null render is replaced with a decoded default so transformValue always receives a
			// string; the timestamps are passed as epoch milliseconds.
			if (templateData == null) {
				templateData = StringDecoder.decode("");
			}

			String value = CustomMappingManager.getInstance().transformValue(connection, account.getSequence().intValue(), account.getAge().intValue(),
					account.getCreatedAt().getTime(), account.getUpdatedAt().getTime(), templateData, siteAlias, request);
			if (isMarkedRequest) {
				value = highlightTerms(value);
			}
			request.setAttribute(StringDecoder.decode(""), value);
			// The first attribute selects the first target; otherwise an absent second attribute
			// selects the second target, and a present one the third.
			if (request.getAttribute(StringDecoder.decode("")) != null) {
				forwardOrRedirect(StringDecoder.decode(""));
			} else if (request.getAttribute(StringDecoder.decode("")) == null) {
				forwardOrRedirect(StringDecoder.decode(""));
			} else {
				forwardOrRedirect(StringDecoder.decode(""));
			}
			return true;
		}

		// This fallback and the option rendering use requestAlias, not siteAlias, so marked
		// requests still search under the real site alias.
		SqlRecord2 rec = tr.loadRecord(connection, attribute, requestAlias);
		if (rec != null) {
			tr = new TemplateRenderer();
			final String data = tr.renderOptionList(connection, rec, attribute, requestAlias);
			// An empty or null rendering falls through to the file stage rather than forwarding.
			if (data != null && data.length() > 0) {
				request.setAttribute(StringDecoder.decode(""), data);
				forwardOrRedirect(StringDecoder.decode(""));
				return true;
			}
		}

		// Non-positive flags never permit a download. In secure mode an active site needs bit 0x10
		// and an inactive one bit 2, so flags 18 permit both, while flags 1 permit neither.
		// Outside secure mode only bit 1 matters.
		boolean permitDownload = false;
		if (ServerConfig.getInstance().isSecureMode()) {
			if (dispatcher.getFlags() > 0) {
				if (SiteManager.getInstance().isSiteActive(request)) {
					permitDownload = (dispatcher.getFlags() & 0x10) == 16;
				} else {
					permitDownload = (dispatcher.getFlags() & 2) == 2;
				}
			}
		} else {
			permitDownload = dispatcher.getFlags() > 0 && (dispatcher.getFlags() & 1) == 1;
		}
		final String filePath = configDir + StringDecoder.decode("") + attribute;
		// isHiddenFile passes only names FileUtils2.isHiddenPath rejects, and isInsideDir must
		// confirm that the resolved path stays under the configuration directory.
		if (permitDownload && isHiddenFile(attribute) && isInsideDir(configDir, filePath)) {
			forwardWithValues(StringDecoder.decode(""), filePath, 
					configDir + StringDecoder.decode(""));
		} else {
			try {
				// A failure to send the 404 is only logged.
				response.sendError(404);
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
		return true;
	}

	/**
	 * Pages with no surname, or a blank one, need no token. Otherwise a token that equals the
	 * surname is accepted and added to the session list. With no request token, the session list
	 * is split by FileUtils2.splitToSet and must contain the surname. Each false return has
	 * already stored the page sequence and forwarded.
	 */
	private boolean checkAuthorization(final Account account) {
		if (account == null) {
			return true;
		}
		if (account.getSurname() != null && !account.getSurname().trim().isEmpty()) {
			final String paramToken = request.getParameter(StringDecoder.decode(""));
			final String sessionToken = (String) request.getSession().getAttribute(StringDecoder.decode(""));

			if (paramToken == null) {	// no token was supplied in the request
				if (sessionToken == null) {	// no token is set in session either
					request.setAttribute(StringDecoder.decode(""), account.getSequence());
					forwardOrRedirect(StringDecoder.decode(""));
					return false;
				} else {
					if (FileUtils2.splitToSet(sessionToken).contains(account.getSurname())) {
						return true;
					} else {
						request.setAttribute(StringDecoder.decode(""), account.getSequence());
						forwardOrRedirect(StringDecoder.decode(""));
						return false;
					}
				}
			} else {
				// The match is an exact, case-sensitive equals against the untrimmed surname.
				if (account.getSurname().equals(paramToken)) {
					if (sessionToken == null) {
						request.getSession().setAttribute(StringDecoder.decode(""), paramToken);
					} else {
						// The new token is appended after a decoded separator without checking
						// whether the list already holds it.
						request.getSession().setAttribute(StringDecoder.decode(""), sessionToken + StringDecoder.decode("") + paramToken);
					}
					return true;
				} else {
					request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
					request.setAttribute(StringDecoder.decode(""), account.getSequence());
					forwardOrRedirect(StringDecoder.decode(""));
					return false;
				}
			}
		} else {
			return true;
		}
	}

	/**
	 * For each regex match, the last two characters are overwritten with 'l' and 'p'; a match
	 * ending at index 10 changes indexes 8 and 9. The length never changes, so later match offsets
	 * stay valid. The code relies on each match spanning at least two characters.
	 */
	private String highlightTerms(final String inputText) {
		final String regex = StringDecoder.decode("");
		final List<RegexMatch> lst = new ArrayList<RegexMatch>();
		if (RegexUtils.findAll(inputText, regex, lst) == 0) {
			return inputText;
		} else {
			final StringBuffer sb = new StringBuffer(inputText);
			for (int k = 0; k < lst.size(); k++) {
				final int end = lst.get(k).getEnd();
				sb.setCharAt(end - 1, 'p');
				sb.setCharAt(end - 2, 'l');
			}
			return sb.toString();
		}
	}

	private boolean isHiddenFile(final String name) {
		return !FileUtils2.isHiddenPath(name);
	}

	/**
	 * Both paths are made canonical, so a key like "../x" that resolves outside the base is
	 * refused. The added separator also refuses a sibling such as "conf2" when the base is "conf".
	 * An IOException counts as outside.
	 */
	private boolean isInsideDir(final String baseDir, final String path) {
		try {
			final String base = new File(baseDir).getCanonicalPath();
			final String target = new File(path).getCanonicalPath();
			final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			return false;
		}
	}
}

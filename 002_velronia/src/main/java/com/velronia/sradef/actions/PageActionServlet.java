package com.velronia.sradef.actions;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.util.HtmlCleaner;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.export.servlet.ReportBaseServlet;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.records.Backup;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.records.RecordEntry;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles creating, editing, loading and deleting pages.
 */
public class PageActionServlet extends BaseHandler {
	public static final int MAX_PENDING = 10;

	/**
	 * Builds the breadcrumb: a link to the parent page (if any) followed by
	 * the page tree.
	 */
	private String buildBreadcrumb(String indexName, Account currentPage) {
		StringBuffer theResult = new StringBuffer();
		int anId = currentPage == null ? 0 : currentPage.getSequence();
		String aLabel = StringDecoder.decode("");

		if (anId > 0) {
			currentPage = currentPage.getParent();
			if (currentPage != null) {
				aLabel = StringDecoder.decode("") + currentPage.getSequence().toString() + StringDecoder.decode("") + currentPage.getShortDescription() + StringDecoder.decode("");
			}
		}
		theResult.append(aLabel);
		appendTreeNodes(indexName, theResult, anId, 1, true);
		return theResult.toString();
	}

	/**
	 * Insert a new page in to the database
	 * @param aConnection The database connection
	 * @param rawSite The site for which this page is to be edited
	 * @param pageTitle The page title
	 * @param pageKeywords The page keywords
	 * @param pageDescription The page description
	 * @param pageBody The page body
	 * @param order The sort order
	 * @param slug The desired short name for this page
	 * @param position The position of the page
	 * @return Page id of the newly created page, or -1 if it could not be inserted
	 */
	public static int insertPage(Connection aConnection, String rawSite, String pageTitle, String pageKeywords, String pageDescription, String pageBody, String order, String slug, int position) {
		Account page  = new Account(aConnection);
		page.setNotes(pageTitle);
		page.setCity(pageDescription);
		page.setPhone(pageKeywords);
		page.setAge(new Integer(order));
		page.setAddress(slug);
		page.setLimit(new Integer(position));

		if (ServerConfig.getInstance().isSecureMode()) {
			if (rawSite == null || rawSite.length() == 0) {
				page.setRegion(null);
			} else {
				page.setRegion(rawSite);
			}
		} else {
			page.setRegion(null);
		}

		if (page.insertWithGeneratedId() == false)
			return -1;

		int pageId = page.getSequence();
		TemplateRenderer ren = new TemplateRenderer();
		ren.saveVersion(pageId, pageBody, rawSite);
		return pageId;
	}

	/**
	 * Applies the requested version to the page record held in the session,
	 * or otherwise stores it in the server settings.
	 */
	private void syncPageState() {
		String sessionId = request.getParameter(StringDecoder.decode(""));
		RecordEntry pageRecord = (RecordEntry) request.getSession().getAttribute("");
		if (sessionId != null && pageRecord != null && pageRecord.getSession() != null) {
			boolean isCurrent = sessionId.equals("") ;
			pageRecord.getSession().setFormatted(isCurrent, connection, pageRecord.getLimit());
		} else if (sessionId != null && sessionId.equals(StringDecoder.decode("")) == false) {
			try {
				ServerSettings.getInstance().updateExisting(StringDecoder.decode(""), sessionId);
			} catch (CheckedWrapperException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
	}

	private void loadPage(String rawSite, boolean loadingTemplate) {
		String temp = request.getParameter(StringDecoder.decode(""));
		int recordId;
		try {
			recordId = Integer.parseInt(temp);
		} catch (NumberFormatException aNFE) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		Account page = new Account(connection);
		try {
			page.load(new Integer(recordId));
		} catch (NumberFormatException aNFE) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""), aNFE);
			return;
		} catch (SQLException aSQLE) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + recordId , aSQLE);
			return;
		} // end-catch

		TemplateRenderer ren = new TemplateRenderer();
		String ver = ServerSettings.getInstance().getRawString(StringDecoder.decode(""));
		RecordEntry re = (RecordEntry) request.getSession().getAttribute("");
			if (re != null && re.getSession() != null) {
			ver = re.getSession().isBlankFormat() ? "" : "";
		}

		// when loading the template, the version comes from the request
		if (loadingTemplate) {
			ver = request.getParameter(StringDecoder.decode(""));
		}

		// fill in the form values from the selected item
		request.setAttribute("", new StringBuilder().append(recordId).toString());
		request.setAttribute(StringDecoder.decode(""), page.getPhone());
		request.setAttribute(StringDecoder.decode(""), page.getEmail());
		request.setAttribute(StringDecoder.decode(""), page.getRegion());
		request.setAttribute(StringDecoder.decode(""), page.getAddress());
		request.setAttribute(StringDecoder.decode(""), ver);

		// body of page, only render after the version checking
		String body = ren.renderPage( connection, page, false, request, null);
		// a rendered body with a failure switches to another version
		if (ver.equals("") && hasFailure(body)) {
			ver = "";
			request.setAttribute(StringDecoder.decode(""), ver);
		}

		if (ver.endsWith("")) {
			body = FileUtils2.stripTags(body);
		}

		request.setAttribute(StringDecoder.decode(""), body);
		request.setAttribute(StringDecoder.decode(""), rawSite);
		OptionTreeBuilder otb = new OptionTreeBuilder(connection);
		request.setAttribute(StringDecoder.decode(""), otb.buildOptions(page.getAge().intValue(), rawSite));
		String temp2 = buildBreadcrumb(rawSite, page);
		request.setAttribute(StringDecoder.decode(""), temp2);
		forwardOrRedirect(StringDecoder.decode(""));
	}


	/**
	 * Checks the submitted body for banned words unless the site is enabled.
	 * Found words are appended to the warnings, if given.
	 */
	private boolean validateFields(StringBuffer warnings) {

		Backup rawSite = SiteManager.getInstance().getSite(request);

		if (rawSite.isEnabled()) {
			return true;
		}

		if (rawSite.getNickname().equals("")) {

			String pageBody = request.getParameter(StringDecoder.decode(""));

			List<String> scripts = splitValues(pageBody, StringDecoder.decode(""));
			List<String> styles = splitValues(pageBody, StringDecoder.decode(""));

			boolean res = true;
			for (int i = 0; i < scripts.size(); i++) {
				String bad = findBannedWord(scripts.get(i));
				if (bad != null) {
					if (warnings != null) {
						warnings.append(StringDecoder.decode("")).append(bad).append(StringDecoder.decode(""));
					}
					res = false;
				}
			}

			for (int i = 0; i < styles.size(); i++) {
				String bad = findBannedWord(styles.get(i));
				if (bad != null) {
					if (warnings != null) {
						warnings.append(StringDecoder.decode("")).append(bad).append(StringDecoder.decode(""));
					}
					res = false;
				}
			}

			return res;
		} else {
			return true;
		}

	}

	/**
	 * Deletes a single page. It is called from a loop over a range of pages
	 * @return -1 if don't have access, -2 wasn't loaded, -3 if number was incorrect, -4 if SQLException occured, 1 if all is well
	 */
	private int updatePageRecord(TemplateRenderer ren, String rawSite, String strPageId) {

        Account page = new Account(connection);
        try {
            if (page.load(new Integer(strPageId)) == false) {
                return -2;
            }

            // in secure mode the page has to belong to the site
            boolean allowed = true;
            if (ServerConfig.getInstance().isSecureMode() && SiteManager.getInstance().isSiteActive(request) == false) {
                allowed = rawSite.equals(page.getRegion());
            }
            if (allowed == false) {
                return -1;
            }

            ren.deleteFile(strPageId, rawSite);
            page.delete();
			return 1;
		} catch (NumberFormatException aNFE) {
			return -3;
		} catch (SQLException aE) {
            PerfLog.logAt(40000, this, aE.getMessage(), aE);
			return -4;
		} // end-catch
	}

	private boolean checkValidation() {
		StringBuffer theMessage = new StringBuffer();
		theMessage.append(StringDecoder.decode(""));

		if (validateFields(theMessage) == false) {

			request.setAttribute(StringDecoder.decode(""), theMessage.toString() + StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return false;
		}

		return true;
	}

	/**
	 * Dispatches the request according to its action parameter.
	 */
	@Override
	public boolean checkAccess() {
		String whichAction = request.getParameter(StringDecoder.decode(""));
		String rawSite = SiteManager.getInstance().getSiteAlias(request);

		if (whichAction == null) {
			if (isUnderLimit() == false) {
				return true;
			}

			showPage(rawSite);
			return true;
		}

		// are we saving a freshly baked page?
		if (whichAction.equals(StringDecoder.decode(""))) {
			createPage(rawSite);
			syncPageState();
			return true;
		}

		// are we saving changes to an existing page?
		if (whichAction.equals(StringDecoder.decode(""))) {
			editPage(rawSite);
			syncPageState();
			return true;
		}

		// are we editing an existing page? if so, go to an edit page
		if (whichAction.equals(StringDecoder.decode(""))) {
			loadPage(rawSite, false);
            return true;
		}

		// > adding a new page, present an editor
		if (whichAction.equals(StringDecoder.decode(""))) {
            startCreate();
            return true;
        }

		// edit template
		if (whichAction.equals(StringDecoder.decode(""))) {
            loadPage(rawSite, true);
            return true;
        }

		// delete a range of pages
		if (whichAction.equals(StringDecoder.decode("")))  {
			updatePageRange(rawSite);
			return true;
		}
		forwardToErrorPage();
		return true;
	}

	private List<String> splitValues(String data, String regex) {
		List<String> results = new ArrayList<String>(MAX_PENDING);
		List<RegexMatch> matches = new ArrayList<RegexMatch>(20);
		int count = RegexUtils.findAll(data, regex, matches);
		for (int i = 0; i < count; i++) {
			RegexMatch m = matches.get(i);
			try {
				results.add(m.getText());
			} catch (NullPointerException aNPE) {
				continue;
			}
		}

		return results;
	}

	private void setFormAttributes(String pageTitle, String pageKeywords, String strPageId, String pageDescription, String pageBody, String order, String whichTab, String subFolder, Account page) {
		request.setAttribute("", whichTab);
		request.setAttribute(StringDecoder.decode(""), pageTitle);
		request.setAttribute(StringDecoder.decode(""), pageDescription);
		request.setAttribute(StringDecoder.decode(""), strPageId);
		request.setAttribute(StringDecoder.decode(""), pageKeywords);
        request.getSession().setAttribute("", pageBody);
		request.setAttribute(StringDecoder.decode(""), subFolder);
		OptionTreeBuilder otb = new OptionTreeBuilder(connection);
		request.setAttribute(StringDecoder.decode(""), otb.buildOptions(Integer.parseInt(order), subFolder));
		request.setAttribute(StringDecoder.decode(""), buildBreadcrumb(subFolder, page));
	}

	/**
	 * Presents the editor for a new page, based on the selected site.
	 */
	private void startCreate() {
		String temp = request.getParameter(StringDecoder.decode(""));
		if (temp == null || temp.length() == 0) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		String def = ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + temp;
		if (isInsideFolder(ServerConfig.getInstance().getConfigDir(), def) == false) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		String defSide = ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("");
		forwardWithValues(StringDecoder.decode(""), def, defSide);
	}

	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Make sure that the slugs is unique within the list.
	 * @param slug
	 * @param pageTitle
	 * @param rawSite
	 * @return String
	 */
	private String uniqueSlug(String slug, String pageTitle, String rawSite) {

		if (slug == null)
			slug = "";
		String orig = slug = FileUtils2.sanitize(slug, true);

		// if missing slug, let's come up with one from the title. Try to make it short but meaningful
		if (slug.length() == 0) {

			pageTitle = FileUtils2.toSlug(pageTitle);
			Tokenizer tk = new Tokenizer(pageTitle, StringDecoder.decode(""));
			int tt = 0;
			StringBuffer sbValue = new StringBuffer();

			if (tk.countTokens() > 1) {
				for (int i = 0; i < tk.countTokens(); i++) {
					if (tk.tokenAt(i).length() > 3) {
						tt++;
						sbValue.append(tk.tokenAt(i));
					}

					if (tt > 2) {
						break;
					}
				}
			}

			// fewer than two long words found, use the whole title
			if (tt < 2) {
				slug = pageTitle;
				orig = slug = FileUtils2.sanitize(slug, true);
			} else {
				slug = sbValue.toString();
			}
		}

		if (orig == null || slug.isEmpty()) {
			slug = StringDecoder.decode("");
		}

		if (FileUtils2.isNumeric(slug)) {
			slug = slug + "";
		}


		int suffix = 1;
		String strSearch = slug;
		while (true) {
			Account page = new Account(connection);
			try {
				if (page.loadByName(strSearch, rawSite) == false)
					return strSearch;
				strSearch = slug + suffix;
			} catch (SQLException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}

			suffix++;
			if (suffix > 10000) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""), new Throwable());
				break;
			}
		}
		return slug;
	}

	/**
	 * Deletes the pages in the requested id range, along with their stored versions.
	 * @param rawSite
	 */
	private void updatePageRange(String rawSite) {
        TemplateRenderer ren = new TemplateRenderer();
		String start = request.getParameter(StringDecoder.decode(""));
		String end = request.getParameter(StringDecoder.decode(""));

        boolean ok = false;

        // attend to sanity checks
        if (start == null) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		// how about the end range, set it to start
		if (end == null) {
			end = start;
		}

	    // get the numbers from the strings for looping purpose
        int intStartAt = Integer.parseInt(start);
        int intEndAt = Integer.parseInt(end);
        ok = true;

        // delete each page in the range
        for (int i = intStartAt; i <= intEndAt; i++) {
            int ans = updatePageRecord(ren, rawSite, new StringBuilder().append(i).toString());
            if (ans == -3) {
                forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
                ok = false;
                break;
            } else if (ans == -4) {
                forwardToErrorPage();
                ok = false;
                break;
            }
        }

        // all is well? forward
        if (ok) {
            dispatcher.showView(StringDecoder.decode(""), request, response);
        }
	}

	/**
	 * Creates a new page from the submitted form.
	 */
	private void createPage(String rawSite) {
		String pageTitle = request.getParameter(StringDecoder.decode(""));
		String pageKeywords = request.getParameter(StringDecoder.decode(""));
		String pageDescription = request.getParameter(StringDecoder.decode(""));
		String pageBody = request.getParameter(StringDecoder.decode(""));
		String order = request.getParameter(StringDecoder.decode(""));
		String slug = request.getParameter(StringDecoder.decode(""));

        // handle sort order and timestamp
        int position = 0;
        String temp = request.getParameter(StringDecoder.decode(""));
        if (FileUtils2.isNumeric(temp)) {
            position = Integer.parseInt(request.getParameter(StringDecoder.decode("")));
        }

        // validate the required fields first
		if (validateForm(pageTitle, slug, rawSite, null) == false)
			return;

		// let's make sure that all is well with content, banned words etc
		if (checkValidation() == false)
			return;

		String whichTab = request.getParameter(StringDecoder.decode(""));
		if (whichTab.equals("")) {
			HtmlCleaner cl = new HtmlCleaner();
			pageBody = cl.cleanHtml(pageBody);
			pageBody = ReportBaseServlet.stripMarkers(pageBody);
		}

		slug = uniqueSlug(slug, pageTitle, rawSite);
		int page = insertPage(connection, rawSite, pageTitle, pageKeywords, pageDescription, pageBody, order, slug, position);
		if (page > 0) {
			request.setAttribute(StringDecoder.decode(""), new StringBuilder().append(page).toString());
			dispatcher.showView(StringDecoder.decode(""), request, response);
		} else {
			request.setAttribute("", StringDecoder.decode(""));
			request.getSession().setAttribute("", pageBody);
			request.setAttribute(StringDecoder.decode(""), rawSite);
		} // end-else
	}

	/**
	 * If the total list of pages in this site exceed the max, then we stop it.
	 * The site has to be blank to check for this
	 */
	private boolean isUnderLimit() {
		Backup rawSite = SiteManager.getInstance().getSite(request);
		if (rawSite.isEnabled()) {
			return true;
		}
		if (rawSite.getNickname().equals("")) {
			int count = rawSite.countRows(connection);
			if (count >= MAX_PENDING) {
				// no more than 10 pages
				forwardOrRedirect(StringDecoder.decode(""));
				return false;
			}
		}
		return true;
	}

	/**
	 * Go over the entry and see if we spot any key phrases that we want to block
	 * @param entry
	 * @return bad phrase if found
	 */
	private String findBannedWord(String entry) {
		// null or empty input
		if (entry == null || entry.isEmpty())
			return null;

		entry = entry.toLowerCase();
		if (entry.indexOf(StringDecoder.decode("")) == -1 && entry.indexOf(StringDecoder.decode("")) == -1)
			return null;

		entry = RegexUtils.findFirstMatch(entry, StringDecoder.decode(""));

		// test against know false positive
		if (
			entry.endsWith(StringDecoder.decode("")) ||
			entry.endsWith(StringDecoder.decode("")) ||
			entry.endsWith("")
		)
		{
			return null;
		}
		return entry;
	}


	/**
	 * Check the specified message and look for the error message indicator. If contained then there's a problem with
	 * the page body.
	 *
	 * @param message
	 * @return boolean true if we have a failure
	 */
	private boolean hasFailure(String message) {
		if (message == null) return false;
		if (message.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) return true;
		return false;
	}

	/**
	 * Checks that the title and the body are present. Otherwise the form is shown again.
	 *
	 * @return boolean if the fields are ok to process
	 */
	private boolean validateForm(String pageTitle, String pageKeywords, String rawSite, Account page) {

		String strPageId = request.getParameter(StringDecoder.decode(""));
		String pageDescription = request.getParameter(StringDecoder.decode(""));
        String pageBody = request.getParameter(StringDecoder.decode(""));
        String order = request.getParameter(StringDecoder.decode(""));
		String whichTab = request.getParameter(StringDecoder.decode(""));

		if (pageTitle == null || pageTitle.trim().length() == 0) {
			setFormAttributes(pageTitle, pageKeywords, strPageId, pageDescription, pageBody, order, whichTab, rawSite, page);
			request.setAttribute("", StringDecoder.decode(""));

			forwardOrRedirect(StringDecoder.decode(""));
			return false;
		}

		if (pageBody == null || pageBody.trim().length() == 0) {
			setFormAttributes(pageTitle, pageKeywords, strPageId, pageDescription, pageBody, order, whichTab, rawSite, page);
			request.setAttribute("", StringDecoder.decode(""));

			forwardOrRedirect(StringDecoder.decode(""));
			return false;
		}

		return true;

	} // end-validateForm

	/**
	 * Use the parameters to update the records and get the page updated with any changes that were made. Also record
	 * the history.
	 */
	private void editPage(String rawSite) {
		// parse the page id
    	String temp = request.getParameter(StringDecoder.decode(""));
        int intAction;
        try {
        	intAction = Integer.parseInt(temp);
        } catch(NumberFormatException aNFE) {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

		// let's make sure that all is well with content, banned words etc
		if (checkValidation() == false)
			return;


        // Get the other fields
        String pageTitle = request.getParameter(StringDecoder.decode(""));
        String pageKeywords = request.getParameter(StringDecoder.decode(""));

		//Page doesn't exist, or in secure mode belongs to another site?
		Account page = new Account(connection);
		try {
			if (page.load(new Integer(intAction)) == false || (ServerConfig.getInstance().isSecureMode() && SiteManager.getInstance().isSiteActive(request) == false && rawSite.equals(page.getRegion()) == false)) {
				forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
				return;
			}
		} catch (SQLException aE) {
			forwardToErrorPage();
			return;
		}


		if (validateForm(pageTitle, pageKeywords, rawSite, page) == false)
			return;

        // handle sort order and timestamp
        int position = 0;
        String temp2 = request.getParameter(StringDecoder.decode(""));
        if (FileUtils2.isNumeric(temp2)) {
            position = Integer.parseInt(request.getParameter(StringDecoder.decode("")));
        }

		// apply the changes and store the new version
		try {
			page.setNotes(pageTitle);

			if (page.getAddress().equals(pageKeywords) == false)
				page.setAddress(uniqueSlug(pageKeywords, pageTitle, rawSite));

			page.setAge(Integer.valueOf(Integer.parseInt(request.getParameter(StringDecoder.decode("")))));
			page.setUpdatedAt(new Timestamp(System.currentTimeMillis()));
			page.setLimit(new Integer(position));
			if (ServerConfig.getInstance().isSecureMode()) {
				if (rawSite == null || rawSite.length() == 0) {
					page.setRegion(null);
				} else {
					page.setRegion(rawSite);
				}
			} else {
				page.setRegion(null);
			}

			page.update();

            String pageBody = request.getParameter(StringDecoder.decode(""));
            if (request.getParameter(StringDecoder.decode("")).equals("")) {
                HtmlCleaner cl = new HtmlCleaner();
                pageBody = cl.cleanHtml(pageBody);
                pageBody = ReportBaseServlet.stripMarkers(pageBody);
            }

			TemplateRenderer tr = new TemplateRenderer();
			tr.saveVersion(intAction, pageBody, rawSite);
			// load parameter in forwarded request
			request.setAttribute(StringDecoder.decode(""), temp);
			dispatcher.showView(StringDecoder.decode(""), request, response);
		} catch (SQLException aE) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + intAction, aE);
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
		}
	}

	/**
	 * Shows the form for a new page of the site.
	 *
	 * @param rawSite
	 */
	private void showPage(String rawSite) {
		OptionTreeBuilder otb = new OptionTreeBuilder(connection);
		request.setAttribute(StringDecoder.decode(""), otb.buildFilteredOptions(rawSite));
		request.setAttribute(StringDecoder.decode(""), buildBreadcrumb(rawSite, null));

		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}

		SiteManager sm = SiteManager.getInstance();
		String pageBody = sm.readDefaultBody(rawSite);
		request.setAttribute(StringDecoder.decode(""), pageBody);
		request.setAttribute(StringDecoder.decode(""), rawSite);
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		forwardOrRedirect(StringDecoder.decode(""));
	}
}

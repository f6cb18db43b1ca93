/*
 * Runs an export request in stages picked by an action parameter. Submission builds a Group from a
 * request parameter and the current site. It then deletes the page files named in the site's pages
 * list and copies the tags of the template whose name equals the group label into the group.
 * Finally it creates the site, stores the group and template in the session and tries to
 * authenticate.
 */
package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.metadata.Group;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.util.SiteManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class ExportAction extends AuthAction {

	protected void forwardDefault() {
		forwardOrRedirect(unnamed.A.j(""));
	}

	@Override
	public boolean checkAccess() {
		// When validateInput reports true nothing else runs; every path returns true, so the
		// result never signals failure.
		if (validateInput() == true)
			return true;

		String action;

		request.getSession().setAttribute("", unnamed.A.j(""));
		response.setHeader(unnamed.A.j(""), unnamed.A.j(""));

		// A missing or empty action falls back to forwardDefault; an action matching none of the
		// compared values leaves only the session attribute and header set.
		if ((action = request.getParameter(unnamed.A.j(""))) != null && action.equals("") == false) {
			if (action.equals(unnamed.A.j("")) || action.equals(unnamed.A.j(""))) {
				request.setAttribute(unnamed.A.j(""), dispatcher.getPath());
				loadList(null);
			} else if (action.equals(unnamed.A.j(""))) {
				finishSubmission();
			} else if (action.equals(unnamed.A.j(""))) {
				recordActivity(unnamed.A.j(""));
			}
		} else {
			forwardDefault();
		}
		return true;
	}

	protected void dispatchToHandler() {
		// 1. Remove the files named in the pages list
		String pagesPath = "" + SiteManager.getInstance().getSitePath(request);
		File fPagesList = new File("" + pagesPath + "");
		// A missing list file is not an error; nothing is deleted.
		if (fPagesList.exists() == false)
			return;
		try {
			FileReader fr = new FileReader(fPagesList);
			LineNumberReader lnr = new LineNumberReader(fr);
			String pageName;
			// Each line is a file name appended directly to the site path; a failed delete is
			// ignored and the loop goes on.
			while ((pageName = lnr.readLine()) != null) {
				(new File("" + pagesPath + "" + pageName)).delete();
			}
			lnr.close();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
	}

	/**
	 * This is where we actually handle the submission
	 */
	protected void finishSubmission() {

		Group group = new Group();
		if (request.getParameter(unnamed.A.j("")) == null) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return;
		}
		String user = SiteManager.getInstance().getSitePath(request);
		group.setLabel(request.getParameter(unnamed.A.j("")));
		group.setOwner(user);
		group.setKey(SiteManager.getInstance().getSite(request).getKey());
		// The listed page files are removed before the template lookup and site creation below.
		dispatchToHandler();

		PageTemplate autoEmailPage = TemplateRegistry.getInstance().findTemplateByName(group.getLabel());
		group.setMembers(autoEmailPage.getTemplateTags());
		SiteManager.getInstance().createSite(group.getKey(), group.getOwner(), group.getLabel(), group.getMembers());
		/*
		Store information in the session
		*/
		request.getSession().setAttribute("", group);
		request.getSession().setAttribute("", autoEmailPage);
		request.setAttribute(unnamed.A.j(""), dispatcher.getPath());

		if (tryAuthenticate(group, 0) == true)
			return;
		PerfLog.logAt(40000, this, unnamed.A.j(""), new Throwable());
		forwardToErrorPage();
	}

}

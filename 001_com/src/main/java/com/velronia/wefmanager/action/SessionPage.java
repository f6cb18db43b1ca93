/*
 * Checks pending update items as a session step before sending the user on to a result page.
 * process() redirects at once when a session attribute is already set, or when a request parameter
 * matches a fixed value, in which case it first sets that attribute. Otherwise processLicenseKeys
 * walks UpdateChecker's pending items: manual items are collected for display, and each automatic
 * item is emailed through validateLicenseKey. All exits but one view forward go through
 * forwardToResultPage, which may reset the checker's last check before redirecting.
 */
package com.velronia.wefmanager.action;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.util.UpdateCategory;
import com.velronia.sradef.util.UpdateChecker;
import com.velronia.sradef.util.UpdateItem;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.EmailSender;

import java.util.ArrayList;
import java.util.List;

public class SessionPage extends BasePage {


	@Override
	public boolean process() {
		super.process();
		String b = request.getParameter(unnamed.L.m(""));
		boolean logged = request.getSession().getAttribute(unnamed.L.m("")) != null;
		
		if(logged) {
			forwardToResultPage();
			return true;
		}
		
		if(b != null && b.equalsIgnoreCase(unnamed.L.m(""))) {
			request.getSession().setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			forwardToResultPage();
		} else {
			processLicenseKeys();
		}
		return true;
	}

	private void processLicenseKeys() {
		if(request.getSession().getAttribute("") != null) {
			forwardToResultPage();
			return;
		}
		
		//
		//	No pending entries: jump to result page
		//
		List list = null;
		// A null list and an empty list both mean there is nothing to do.
		if((list = UpdateChecker.getInstance().getPendingItems()) == null || list.size() == 0) {
			forwardToResultPage();
			return;
		}
		
		boolean needToWait = false;
		StringBuffer sb = new StringBuffer();
		List passList = new ArrayList(list.size());
		// Items of any other category are ignored.
		for (int i = 0; i < list.size(); i++) {
			if(((UpdateItem) list.get(i)).getCategory() == UpdateCategory.MANUAL) {
				passList.add(((UpdateItem) list.get(i)).getText());
				sb.append(((UpdateItem) list.get(i)).getText()).append(unnamed.L.m(""));
			} else if(((UpdateItem) list.get(i)).getCategory() == UpdateCategory.AUTOMATIC) {
				validateLicenseKey(((UpdateItem) list.get(i)).getText());
				needToWait = true;
			}
		}
		
		// If any automatic item was sent, the manual list is not shown and the user goes straight
		// to the result page.
		if(needToWait) {
			forwardToResultPage();
			return;
		}
		request.setAttribute(unnamed.L.m(""), passList);
		
		// A system property with a fixed default decides the display. Manual items are either
		// joined into one string for the result page, with a session mark that makes later visits
		// skip this step, or shown on their own view.
		if(System.getProperty(unnamed.L.m(""), unnamed.L.m("")).equalsIgnoreCase(unnamed.L.m(""))) {
			request.setAttribute(unnamed.L.m(""), sb.toString());
			request.getSession().setAttribute("", unnamed.L.m(""));
			forwardToResultPage();
		} else {
			forwardTo(unnamed.L.m(""));
		}
	}

	private void forwardToResultPage() {
		// A fixed parameter value resets the update checker's last check before the redirect.
		final String skip = request.getParameter(unnamed.L.m(""));
		if(skip != null && skip.equalsIgnoreCase(unnamed.L.m(""))) {
			UpdateChecker.getInstance().resetLastCheck();
		} 
		
		String page = FileUtils2.resolvePath(unnamed.L.m(""));
		redirect(page);
	}

	/**
	 * Extracts a value from the item text with a regex, strips a fixed prefix, and drops the last
	 * two characters when a fixed suffix is present. It then emails the result with the full text
	 * to the address in Settings.
	 */
	private void validateLicenseKey(String password) {
		String solution = RegexUtils.extractFirst(password, unnamed.L.m(""));
		if(solution==null) {
			solution = unnamed.L.m("");
		}
		
		if(solution.startsWith(unnamed.L.m(""))) {
			solution = solution.substring(unnamed.L.m("").length());
		}
		if(solution.endsWith("")) {
			solution = solution.substring(0, solution.length()-2);
		}
		
		// Only results 1 and 2 count as sent
		EmailSender helper = new EmailSender();
		String emailAddress = Settings.getInstance().getValue("");
		int data = helper.sendEmailSafely(emailAddress, solution, password);
		// A failed send is only logged, so the caller's loop goes on with the next item; a
		// successful one resets the last check.
		if(data != 2 && data != 1) {
			Logger2.log(40000, this, unnamed.L.m(""));
		} else {
			UpdateChecker.getInstance().resetLastCheck();
		}
	}


}

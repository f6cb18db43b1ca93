/*
 * Serves a count page, or fetches a list of integers from the discovery host and forwards them to
 * a view. handleRequest picks the branch from an action parameter. loadCounts reads two integer
 * settings and joins the positive ones into a query value appended to the discovery host URL. It
 * reads the response and parses it with IntegerListConfig. It then sets one request attribute,
 * built either from the non-negative entries or from the negated negative entries, before
 * forwarding.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.IntegerListConfig;

import java.util.List;

public class CountAction extends BasePage {
	@Override
	public boolean handleRequest() {
		String action;
		super.handleRequest();
		// A missing or unmatched action shows the plain page rather than loading counts.
		action = request.getParameter(unnamed.L.m(""));
		if (action != null && action.equals(unnamed.L.m("")))
			loadCounts ();
		else
			showCountPage();
		
		return false;
	}
	
	private void showCountPage () {
		forward(unnamed.L.m(""));
	}
	
	private void loadCounts () {
		StringBuffer sb;
		int excludedCount;
		int includeBeforeCount;
		String response;
		
		// Both settings default to 0, and only values above 0 go into the query.
		excludedCount = Settings.getInstance().getIntOrDefault("", 0);
		includeBeforeCount = Settings.getInstance().getIntOrDefault("", 0);
		String excludeParam = "";
		if (excludedCount > 0) {
			excludeParam = excludedCount + "";
			
		}
		
		// Example: settings 5 and 7 give "5", a separator, then "7"; only 7 gives "7"; both 0
		// leave the value empty.
		if (includeBeforeCount > 0) {
			if (excludeParam.length() > 0) {
				excludeParam = excludeParam + unnamed.L.m("") + includeBeforeCount;
			} else {
				excludeParam = includeBeforeCount + "";
			}
		}
		

		sb = new StringBuffer();

		
		sb.append(DiscoveryWizard.getDiscoveryHost());
		sb.append(unnamed.L.m("")).append(excludeParam);
		
		try {
			// A read failure forwards to a view and returns before any parsing.
			response = FileUtils2.readUrl(sb.toString());
		} catch (AppException e) {
			forward(unnamed.L.m(""));
			return;
		}
		
		IntegerListConfig config = null;
		try {
			config = new IntegerListConfig(response);
		} catch (ConfigException e1) {
			// A response that cannot be parsed is logged with code 40000, and a message is shown
			// instead of a forward.
			Logger2.error(40000, this, e1.getMessage(), e1);
			showMessage(unnamed.L.m(""), unnamed.L.m(""));
			return;
		}
		
		List<Integer> counts = config.getIntegers();
		
		boolean allPositive = true;
		String excluded = "";
		String included = "";
		for (int i=0; i < counts.size(); i++) {
			// Zero counts as non-negative here; a negative entry clears allPositive and is stored
			// without its sign, e.g. -12 becomes "12".
			if (counts.get(i).intValue() < 0) {
				allPositive = false;
				if (excluded.trim().length() == 0)
					excluded = (counts.get(i).intValue() * -1) + "";
				else
					excluded = unnamed.L.m("") + (counts.get(i).intValue() * -1);
			} else {
				if (included.trim().length() == 0)
					included = counts.get(i) + "";
				else
					included = unnamed.L.m("") + counts.get(i);
			}
				
		}
		
		// Only one of the two strings is published, chosen by whether any negative entry was seen.
		if (allPositive) {
			request.setAttribute(unnamed.L.m(""), included);
			forward(unnamed.L.m(""));
			return;
		} else {
			request.setAttribute(unnamed.L.m(""), excluded);
			forward(unnamed.L.m(""));
			return;			
		}

	}

}

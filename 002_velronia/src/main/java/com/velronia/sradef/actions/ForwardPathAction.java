package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.util.FileUtils2;

/**
 * This action forwards to the page named in a request parameter.
 */
public class ForwardPathAction extends AbstractPage {

	@Override
	public boolean execute() {

		// Get the page from the request
		String forwardPath;
		if ((forwardPath = request.getParameter(unnamed.A.j(""))) == null || forwardPath.length() == 0 || !FileUtils2.isValidPath(forwardPath)) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return true;
		}

		if (forwardPath.endsWith(unnamed.A.j("")))
			forwardOrRedirect(forwardPath);
		else
			forwardOrRedirect(forwardPath + unnamed.A.j(""));
		return true;
	}
}

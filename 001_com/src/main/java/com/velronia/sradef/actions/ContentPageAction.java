/*
 * Puts the value returned by getClientAddress into a request attribute, then forwards the request
 * onward.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;

public class ContentPageAction extends AbstractPage {

	@Override
	public boolean process() {

		String content = getClientAddress();

		request.setAttribute( unnamed.L.m(""), content );
		forward( unnamed.L.m("") );

		return true;
	}

}

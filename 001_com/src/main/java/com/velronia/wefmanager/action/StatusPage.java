/*
 * Puts the requests held by the RequestHistory singleton on the request as an attribute, then
 * forwards to a view that renders them.
 */
package com.velronia.wefmanager.action;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.wefmanager.support.RequestHistory;

import unnamed.StringDecoder;

public class StatusPage extends AbstractPage {

	@Override
	public boolean process() {
		request.setAttribute( StringDecoder.get( "" ), RequestHistory.getInstance().getRequests() );
		forwardTo( StringDecoder.get( "" ) );
		return true;
	}
}

/*
 * Exposes the requests stored in `RequestHistory` as a request attribute and forwards, without
 * calling `super.checkAccess`.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.wefmanager.support.RequestHistory;
import unnamed.StringDecoder;

public class VersionInfo extends BaseHandler {

	@Override
	public boolean checkAccess() {
		request.setAttribute( StringDecoder.decode( "" ), RequestHistory.getInstance().getRequests() );
		forwardOrRedirect( StringDecoder.decode( "" ) );
		return( true );
	}

}

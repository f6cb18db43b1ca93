package com.velronia.wefmanager.action;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.wefmanager.core.LoginAttemptLog;

import unnamed.StringDecoder;

public class StatusPage extends AbstractPage {

	@Override
	public boolean process() {
		request.setAttribute( StringDecoder.get( "" ), LoginAttemptLog.getInstance().getEntries() );
		forwardTo( StringDecoder.get( "" ) );
		return true;
	}
}

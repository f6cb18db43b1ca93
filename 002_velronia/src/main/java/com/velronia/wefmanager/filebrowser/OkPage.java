/*
 * Handler whose access check forwards the request to target "1" and then always reports access as
 * granted.
 */
package com.velronia.wefmanager.filebrowser;

import com.velronia.sradef.auth.BaseHandler;

public class OkPage extends BaseHandler {

	@Override
	public boolean checkAccess() {
		forward("1");
		return true;
	}
}

/*
 * Installs any pending program update on service start and forwards the request when one was
 * installed; failures are logged and forwarded with their message.
 */
package com.velronia.sradef.actions;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.sradef.auth.BaseHandler;

import unnamed.StringDecoder;

public class ServiceStartPage extends BaseHandler {

	@Override
	public boolean checkAccess() {

		try {
			// Install any updates
			if (ProgramUpdater.getInstance().installUpdate()) {				
				ProgramUpdater.getInstance().getStagingDirectory();
				forwardOrRedirect(StringDecoder.decode(""));
			}
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
		}
		// Returns true on every path, including after a failed update.
		return true;
	}

}

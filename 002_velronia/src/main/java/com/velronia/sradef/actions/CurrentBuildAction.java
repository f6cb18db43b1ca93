/*
 * Forwards the current build from ProgramUpdater as a string and reports the request as handled.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.sradef.auth.BaseHandler;

public class CurrentBuildAction extends BaseHandler {
	@Override
	public boolean checkAccess() {
        forward("" + ProgramUpdater.getInstance().getCurrentBuild());
        return true;
	}
}

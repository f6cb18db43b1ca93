/*
 * Handles a request by calling the inherited display with "1" and reporting success.
 */
package com.velronia.wefmanager.status;

import com.velronia.sradef.auth.AbstractPage;

public class StatusRefreshPage extends AbstractPage{

	@Override
	public boolean process() {
		display( "1");
		return true;
	}

	 
}

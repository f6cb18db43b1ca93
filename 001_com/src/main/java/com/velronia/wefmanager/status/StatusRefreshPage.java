package com.velronia.wefmanager.status;

import com.velronia.sradef.auth.AbstractPage;

public class StatusRefreshPage extends AbstractPage{

	@Override
	public boolean process() {
		showPage( "1");
		return true;
	}

	 
}

package com.velronia.wefmanager.actions2;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.wefmanager.core.LicenseChecker;

import unnamed.StringDecoder;

public class BasePage extends BaseHandler
{
	@Override
	public boolean checkAccess()
	{
		if (dispatcher.getFlags() >= 2)
			request.setAttribute (StringDecoder.j(""), StringDecoder.j(""));

		return true;
	}

	// Stores the value in the request and returns it
	public static final String VALUE_ATTRIBUTE = "";
	protected String prepareValue()
	{
		String value =  StringDecoder.j("");

		request.setAttribute (VALUE_ATTRIBUTE, value);
		return value;
	}

	protected void setTableData(String[][] data){
		request.setAttribute (StringDecoder.j(""), data);
	}
	
	protected void resetStatus (){
		request.setAttribute(StringDecoder.j(""), StringDecoder.j(""));
	}
	
	protected void setMessage (String strMessage){
		request.setAttribute (StringDecoder.j(""), strMessage);
	}
	
	protected boolean isQuotaAvailable() {
		LicenseChecker lm = new LicenseChecker();
		if ( lm.getLicenseStatus (true) < 3)
			return false;
		return true;
	}

}

package com.velronia.sradef.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** 
	This class is a singleton. Call the setChecker method with an AccessChecker before relying on this class;
	without a checker no session is ever invalidated.
	
	Following this setup, invoking the logoutIfMatched should perform the logging out
*/
public class SessionInvalidator
{
	private AccessChecker checker=null;
	
	public void setChecker(AccessChecker checker)
	{
		this.checker = checker;
	}
	
	private SessionInvalidator()
	{
		
	}
	
	public boolean logoutIfMatched(HttpServletRequest request)
	{
		// If checker is null, no session is invalidated.
		if (checker == null)
			return false;
		
		HttpSession session=request.getSession(false);
		if (checker.allows(request) && session != null)
		{
			session.invalidate();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private static SessionInvalidator instance=null;
	public static SessionInvalidator getInstance()
	{
		if (instance == null)
			instance=new SessionInvalidator();
		return instance;
	}
}

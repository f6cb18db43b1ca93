package com.velronia.sradef.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LogoutManager {
	
	private LogoutCondition condition = null;
	
	private static LogoutManager instance = null;
	private LogoutManager(){
		
	}
	
	public void setCondition(LogoutCondition newCondition){
		condition = newCondition;
	}
	
	/**
	 * Invalidates the existing session when the configured condition matches the request.
	 * 
	 * @param httpServletRequest the current request
	 * @return true if a session was invalidated
	 */
	public boolean logout(HttpServletRequest httpServletRequest){
		if (condition == null ){
			return false;
		}
		
		HttpSession session = httpServletRequest.getSession(false);	// Ensure we don't invalidate a session that does not exists!
		if ( condition.matches(httpServletRequest) && session != null ){
			session.invalidate();
			return true;
		}
		
		return false;
	}
	
	public static LogoutManager getInstance(){
		if ( instance == null ){
			instance = new LogoutManager();
		}
		return instance;
	}
}

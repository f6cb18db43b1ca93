/*
 * Holds one shared, replaceable RequestFilter and hands authorization to it. handle denies when
 * either the handler or the installed filter is null, and otherwise returns the filter's authorize
 * result.
 */
package com.velronia.sradef.util;

import com.velronia.sradef.auth.LoginGateHandler;
import com.velronia.sradef.contract.RequestFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestFilterHolder {

	private static RequestFilterHolder instance = null;
	private RequestFilter filter = null;
	
	private RequestFilterHolder(){
		
	}
	
	public static RequestFilterHolder getInstance(){
		if ( instance == null ){
			instance = new RequestFilterHolder();
		}
		return instance;
	}
	
	/**
	 * Returns the previous filter, possibly null, so that a caller can swap it back in later.
	 */
	public RequestFilter swapFilter( RequestFilter newFilter){

		RequestFilter oldFilter = this.filter;
		this.filter = newFilter;
		return oldFilter;
	}
	
	public boolean handle(LoginGateHandler handler, HttpServletRequest request, HttpServletResponse response) {
		if ( handler == null ){
			return false;
		}
		if ( this.filter != null ){
			return this.filter.authorize(handler, request, response );
		}
		return false;
	}

}

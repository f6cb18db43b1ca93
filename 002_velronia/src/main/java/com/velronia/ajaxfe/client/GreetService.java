/*
 * GWT RPC contract served at the greet path relative to the module base URL, with one String-in,
 * String-out call.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("greet")
public interface GreetService extends RemoteService
{
	String greet(String name) ;
	
}

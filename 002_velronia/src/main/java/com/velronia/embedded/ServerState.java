/*
 * Shares the running TomcatLauncher and its Catalina Context through one lazily created instance,
 * so code without direct references can reach them. Both stay null until their setters are called.
 */
package com.velronia.embedded;

public class ServerState {

	private static ServerState instance = null;
    private org.apache.catalina.Context 	context 		= null;
    private TomcatLauncher handler 			= null;

    public static ServerState getInstance() {

    	if ( instance == null) {
    		instance = new ServerState();
    	}

    	return instance;
    }

    private ServerState() {
    }

   public org.apache.catalina.Context getContext() {
    	return context;
    }

	public void setContext ( org.apache.catalina.Context context) {
		this.context = context;
	}

	public void setHandler ( TomcatLauncher handler) {
		this.handler =  handler;
	}

	public TomcatLauncher getHandler () {
		return handler;
	}
}

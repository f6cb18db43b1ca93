/*
 * Lazily creates one shared holder whose handler starts as a DbHealthCheck. setHandler replaces
 * it, and later getHandler calls return the replacement.
 */
package com.velronia.sradef.util;

/**
 * Holds the single Validatable handler, a DbHealthCheck by default.
 */
public class HandlerHolder {
	private Validatable handler;
	private static HandlerHolder instance = null;

	public static HandlerHolder getInstance(){
		if ( instance == null ){
			instance = new HandlerHolder();
		}
		return instance;
	}
	
	private HandlerHolder(){
		this.handler = new DbHealthCheck();
	}
	
	public Validatable getHandler() {
		return this.handler;
	}
	public void setHandler(Validatable dbh) {
		this.handler = dbh;
	}
}

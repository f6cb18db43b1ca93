/*
 * Declares one request that takes a string and later delivers a string result through the given
 * AsyncCallback.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract interface StringRequester {
	public abstract void request(String value, AsyncCallback<String> callback);
}

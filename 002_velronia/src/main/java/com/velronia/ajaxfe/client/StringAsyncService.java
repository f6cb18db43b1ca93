/*
 * Asynchronous lookup: the string for key arrives later through the callback.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface StringAsyncService
{
	void lookup(String key, AsyncCallback<String> callback);
}

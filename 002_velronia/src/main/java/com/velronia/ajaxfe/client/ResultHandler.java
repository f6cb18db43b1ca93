/*
 * Reports either a string result or a numeric code with message, each tagged with its request id.
 */
package com.velronia.ajaxfe.client;

public interface ResultHandler
{
	void onResult (String requestId, String result);
	void onResultCode (String requestId, int resultCode, String message);
}

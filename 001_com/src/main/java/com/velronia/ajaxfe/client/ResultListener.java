/*
 * Declares one callback that receives a string, a boolean and an int.
 */
package com.velronia.ajaxfe.client;

public interface ResultListener {

	void onResult(String s, boolean arg, int value);
}

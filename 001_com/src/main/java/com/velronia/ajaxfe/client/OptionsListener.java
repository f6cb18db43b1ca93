/*
 * Declares one callback that receives three booleans, an int and six strings in a single call.
 */
package com.velronia.ajaxfe.client;

public interface OptionsListener {

	void applyOptions(boolean partial, int requestId, boolean response, String text, String arg, String text2,
			String text3, String text4, String text5, boolean response2);
}

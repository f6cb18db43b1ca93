/*
 * Receives a prompt's text along with the flag and id the prompt was created with.
 */
package com.velronia.ajaxfe.client;

public interface SubmitListener
{
	public void onSubmit(String text, boolean passwordMode, int promptId);
}

/*
 * Callback contract for showing a message, plain or with a title.
 */
package com.velronia.ajaxfe.client;

/**
 * Message sink, receiver
 *
 */
public interface MessageSink 
{
	public void showMessage(String message);
	public void showTitledMessage(String title, String message);
}

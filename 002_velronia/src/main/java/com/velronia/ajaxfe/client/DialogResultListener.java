/*
 * Receives InputDialog and ListChoiceDialog results, keyed by the code each dialog was built with.
 */
package com.velronia.ajaxfe.client;

public interface DialogResultListener
{
	public void onDismiss (int  index) ;
	public void onConfirm (int index, String message);
}

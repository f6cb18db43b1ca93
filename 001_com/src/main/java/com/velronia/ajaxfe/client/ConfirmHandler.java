/*
 * Receives the yes or no answer of a ConfirmDialog, keyed by index.
 */
package com.velronia.ajaxfe.client;

public interface ConfirmHandler {
	public void onConfirm(int id, String label);
	public void onCancel(int id);
}

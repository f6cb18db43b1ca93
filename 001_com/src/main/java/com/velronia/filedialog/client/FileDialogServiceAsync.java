/*
 * Async counterpart of the file dialog RPC service: each call returns at once and passes its
 * result to the callback.
 */
package com.velronia.filedialog.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface FileDialogServiceAsync {
	void listFiles(String s, String e, AsyncCallback<String[]> callback);
	void listDirectories(String s, AsyncCallback<String[]> callback);
	void listRoots(AsyncCallback<String[]> callback);
	void getSeparator(AsyncCallback<String> callback);
}

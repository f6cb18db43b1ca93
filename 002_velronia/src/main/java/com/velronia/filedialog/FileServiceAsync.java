/*
 * Callback-based asynchronous counterpart for GWT RPC calls: each method returns nothing and hands
 * its string or string-array result to the AsyncCallback.
 */
package com.velronia.filedialog;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface FileServiceAsync {
	void listFolders(String startPath, AsyncCallback<String[]> callback);
	void listFiles( String startPath, String suffix, AsyncCallback<String[]> callback );
	void listRoots(AsyncCallback<String[]> callback);
	void getPathSeparator(AsyncCallback<String> callback);
}

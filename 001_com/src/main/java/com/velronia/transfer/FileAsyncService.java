/*
 * GWT asynchronous client interface: every method returns void and delivers its result to an
 * AsyncCallback, and the Void callbacks only signal completion or failure.
 */
package com.velronia.transfer;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface FileAsyncService {

	void recordFiles( java.util.List<String> filesOrFolders, String targetFolder,
			AsyncCallback<Void> callback );

	void getStatus( AsyncCallback<TransferStatus> callback );
	
	void logMessage( java.lang.String filePathOrShareID, java.lang.String shareIV, java.lang.String remoteUserName, AsyncCallback<Void> callback );
	
	void getConfig( AsyncCallback<UploadConfig> callback );
}

package com.velronia.transfer;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface FileAsyncService {

	void moveFiles( java.util.List<String> filesOrFolders, String targetFolder,
			AsyncCallback<Void> callback );

	void fetchRoots( AsyncCallback<TransferStatus> callback );
	
	void deleteEntry( java.lang.String filePathOrShareID, java.lang.String shareIV, java.lang.String remoteUserName, AsyncCallback<Void> callback );
	
	void fetchInfo( AsyncCallback<UploadConfig> callback );
}

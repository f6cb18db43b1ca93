package com.velronia.transfer;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/** 
 * Main interface for interaction between the GWT client and servlets. 
 *  
 */
@RemoteServiceRelativePath("fileupload")
public interface UploadService extends RemoteService {

	public UploadConfig getConfig();
	
	/**
	 * @return The status of the current transfer.
	 */
	public abstract TransferStatus getStatus();

	public abstract void logMessage(final String method, String title, final String message);

	/**
	 * Register the names of the files about to be uploaded. 
	 * 
	 * @param files The files to be registered. 
	 * @param description The description associated with the files.
	 */
	public abstract void recordFiles(List<String> files, String description);
}

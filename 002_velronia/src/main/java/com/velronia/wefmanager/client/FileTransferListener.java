package com.velronia.wefmanager.client;

import java.io.File;

/**
* Receives transfer requests and status notifications.
*/
public interface FileTransferListener {

	int MODE_1 = 1;

	int MODE_2 = 2;

	int MODE_4 = 4;

	int MODE_3 = 3;

	int MODE_0 = 0;



	/***************************************************************************
	* Called to trigger a transfer.
	*
	* @param srcFile the file being transferred
	* @param toPath full path of the target file
	* @param username name of the user
	* @param password password of this user 
	*/

	boolean transfer(File srcFile, String toPath, String username,
		String password);


	/***************************************************************************
	* Reports the status of a file operation.
	*
	* @param srcFile the file concerned
	* @param status the status code
	* @param statusMsg status message
	*/
	void notifyStatus(File srcFile, int status, String statusMsg);


}

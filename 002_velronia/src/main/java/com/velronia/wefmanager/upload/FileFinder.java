package com.velronia.wefmanager.upload;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Command-line upload client: connects to the file manager's service URL and sends a local file
 * into a remote folder through {@link FileUploader}.
 */
public class FileFinder implements Cancellable {

	private String serviceUrl;
	private String userNameAndPassword;
	private String tokenHex;
	private File localFile;

	/**
	 * Checks and keeps the connection values.
	 *
	 * @return 0 when they can be used, 1 otherwise (the reasons are added to errors)
	 */
	public int initialize(String serviceUrl, String userNameAndPassword, String tokenHex, List<String> errors) {
		int result = 0;
		try {
			new URL(serviceUrl);
		} catch (MalformedURLException e) {
			errors.add("Invalid service URL '" + serviceUrl + "': " + e.getMessage());
			result = 1;
		}
		if (tokenHex == null || tokenHex.length() % 2 != 0 || !tokenHex.matches("[0-9a-fA-F]*")) {
			errors.add("Invalid token '" + tokenHex + "'");
			result = 1;
		}
		if (result == 0) {
			this.serviceUrl = serviceUrl;
			this.userNameAndPassword = userNameAndPassword;
			this.tokenHex = tokenHex;
		}
		return result;
	}

	public void setPath(String localFile) {
		this.localFile = new File(localFile);
	}

	/**
	 * Uploads the local file into the remote folder.
	 *
	 * @return 0 when the upload went through, 1 otherwise
	 */
	public int lookup(String remoteFolder, String remoteName, boolean checksumRequired) {
		return upload(remoteFolder, remoteName, checksumRequired);
	}

	/**
	 * Uploads the local file into the remote folder, checking each chunk when asked.
	 *
	 * @return 0 when the upload went through, 1 otherwise
	 */
	public int locate(String remoteFolder, String remoteName, boolean checksumRequired) {
		return upload(remoteFolder, remoteName, checksumRequired);
	}

	private int upload(String remoteFolder, String remoteName, boolean checksumRequired) {
		if (serviceUrl == null || localFile == null || !localFile.isFile()) {
			return 1;
		}
		String name = remoteName == null || remoteName.length() == 0 ? localFile.getName() : remoteName;
		String destination = remoteFolder == null || remoteFolder.length() == 0 ? name : remoteFolder + "/" + name;
		FileUploader uploader = new FileUploader();
		StringBuffer errors = new StringBuffer();
		if (!uploader.uploadChunks(this, localFile, serviceUrl, destination, 0, errors, userNameAndPassword, checksumRequired)) {
			System.out.println(errors);
			return 1;
		}
		return uploader.notifyUploadComplete(localFile, serviceUrl, tokenHex, destination, userNameAndPassword) ? 0 : 1;
	}

	public boolean isCancelled() {
		return false;
	}

	public boolean shouldProcess(File name, long size, long lastModified, int level, boolean isDir) {
		return true;
	}
}

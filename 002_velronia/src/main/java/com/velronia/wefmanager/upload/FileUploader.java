package com.velronia.wefmanager.upload;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.http.HttpFetcher;
import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.StreamUtils;
import com.velronia.perflog.PerfLog;
import com.velronia.wefmanager.client.ApiResponse;
import com.velronia.wefmanager.client.FileItem2;
import com.velronia.wefmanager.client.TokenConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads files to the server in chunks and talks to the server about folder listings
 * and completed uploads.
 */
public class FileUploader {

	public List<FileItem2> fetchList(TokenConfig tokenConfig, String baseURL, String folder, String filter, String sort) throws IOException, ErrorCodeException {
		if (folder == null || folder.length() == 0) {
			return null;
		}
		HttpFetcher httpHelper = new HttpFetcher(baseURL);
		Map<String, String> params = buildParams(4, false, tokenConfig);		
		params.put(unnamed.A.j(""), folder + unnamed.A.j(""));
		params.put(unnamed.A.j(""), filter == null ? "" : filter);
		params.put(unnamed.A.j(""), sort == null ? "" : sort);
		String xml = httpHelper.fetchText(tokenConfig.getBaseUrlString(true), params, "");
		PerfLog.logAt(10000, "", xml);
		ApiResponse api = new ApiResponse(xml);
		if (api.getStatusCode() == 4) {
			return api.getFiles();
		} else {
			throw new ErrorCodeException(unnamed.A.j(""), api.getStatusCode());
		}
	}
	
	public Map<String, String> buildParams(int statusCode, boolean includePalApp, TokenConfig tokenConfig) {
		Map<String, String> params = new HashMap<String, String>();
		if (includePalApp) {
			
			params.put(unnamed.A.j(""), tokenConfig.getAppPath());
			params.put(unnamed.A.j(""), tokenConfig.getToken());
		}
		params.put(unnamed.A.j(""), unnamed.A.j(""));
		params.put(unnamed.A.j(""), statusCode + "");
		return params;
	}

	public boolean notifyUploadComplete(File file, String serviceUrl, String uploadId, String destinationFileInRemoteFolder, String optionalUserNameAndPassword_CC) {
		
		// If the destination ends with the source file name, strip that name and its separator
		if (destinationFileInRemoteFolder.endsWith(file.getName())) {
			int length = destinationFileInRemoteFolder.length();
			int subStrBeginAt = 0;
			int subStrEndAt = length - (file.getName().length() + 1);
			destinationFileInRemoteFolder = destinationFileInRemoteFolder.substring(subStrBeginAt, subStrEndAt);
		}
		
		HttpFetcher httpHelper = new HttpFetcher(optionalUserNameAndPassword_CC);
		Map<String, String> params = buildParams(12, false, null);
		params.put(unnamed.A.j(""), uploadId + unnamed.A.j("")); 
		params.put(unnamed.A.j(""), destinationFileInRemoteFolder);
		params.put(unnamed.A.j(""), file.getName());
		try {
			String xml = httpHelper.fetchText(serviceUrl, params, "");
			PerfLog.logAt(10000, "", xml);
			ApiResponse api = new ApiResponse(xml);
			if (api.getStatusCode() == 12) {
				return true;
			} else {
				PerfLog.logAt(40000, this, unnamed.A.j("") + api.getPayloadText());
			}
		} catch (IOException ioe) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ioe.getMessage());
		}
		return false;
	}

	private static final String EMPTY = "";
	
	public boolean uploadChunks(Cancellable cancelled, File file, String serviceUrl, String destinationFileInRemoteFolder, long initialByte, StringBuffer errorBuffer, String optionalUserNameAndPassword_CC, boolean checksumRequired) {
		
		long expectedDataLength = file.length();
		int totalChunks = countChunks(file, initialByte);
		if (initialByte > 0) {
			expectedDataLength = expectedDataLength -initialByte;
		}
		if (totalChunks < 0) {
			PerfLog.logAt(40000, this, unnamed.A.j(""));
			return false;
		}
		int retryCount = 0;
		int chunkNumber = 0;
		while (chunkNumber < totalChunks) { 
			if (cancelled.isCancelled()) {
				return true;
			}
			HttpFetcher httpHelper = new HttpFetcher(optionalUserNameAndPassword_CC);
			try {
				int chunkSize = (int) getChunkSize();
				if (chunkNumber == totalChunks - 1) {
					// The last chunk carries whatever remains of the file
					chunkSize = (int) (expectedDataLength - (long) chunkSize * chunkNumber);
				}
				HttpURLConnection connection = httpHelper.openConnection2(serviceUrl, 1);
				OutputStream out = connection.getOutputStream();
				
				// Write the parameters
				StreamUtils.writeInt(out, checksumRequired ? 2 : 1);
				StreamUtils.writeInt(out, chunkNumber + 1);
				StreamUtils.writeInt(out, totalChunks);
				StreamUtils.writeInt(out, chunkSize);
				StreamUtils.writeString(out, destinationFileInRemoteFolder);

				long startAt = initialByte + (chunkNumber * getChunkSize());
				long endAt = startAt + chunkSize;

				if (checksumRequired) {
					ByteArrayOutputStream blockBytes = new ByteArrayOutputStream(chunkSize);
					FileUtils2.copyRange(file, blockBytes, startAt, endAt, null);
					byte[] digest = DigestUtils.digestWithDefault(blockBytes.toByteArray());
					String hex = DigestUtils.toHexString(digest);
					StreamUtils.writeString(out, hex);
					PerfLog.logAt(10000, "", unnamed.A.j("") + hex + unnamed.A.j("") + (chunkNumber + 1));						
				}
				
				long bytesWritten = FileUtils2.copyRange(file, out, startAt, endAt, cancelled);
				PerfLog.logAt(10000, "", unnamed.A.j("") + bytesWritten + unnamed.A.j(""));

				String resp = FileUtils2.readAsString(connection.getInputStream());
				ApiResponse api = new ApiResponse(resp);
				if (api.getStatusCode() == -4) {
					String msg = api.getStatusMessage();
					PerfLog.logAt(40000, this, unnamed.A.j("") + file.getAbsolutePath() + unnamed.A.j("") + msg);
					if (msg.startsWith(unnamed.A.j(""))) {
						errorBuffer.append(file.getAbsolutePath() + unnamed.A.j("") + msg.substring(4) + "\r\n");
						return true;
					}
					out.close();
					return false;
				} else if (api.getStatusCode() == 2) {
					String msg = api.getStatusMessage();
					PerfLog.logAt(40000, this, unnamed.A.j("") + file.getAbsolutePath() + unnamed.A.j("") + msg);
					out.close();
					return false;
				} else if (api.getStatusCode() == 11) {
					PerfLog.logAt(10000, "", unnamed.A.j("") + (chunkNumber + 1) + unnamed.A.j(""));
					retryCount = 0; // We will reset the retry count 
				} else if (api.getStatusCode() == -8) {
					PerfLog.logAt(10000, this, unnamed.A.j(""));						
					if (retryCount < 5) {
						chunkNumber--; // This means we will re-try uploading the same chunk again
						retryCount++;
					}
				} else {
					PerfLog.logAt(20000, this, unnamed.A.j("") + api.getStatusCode());
				}
				out.flush();
				out.close();

			} catch (IOException ioe) {
				PerfLog.logAt(40000, this, ioe.getMessage());
				return false;
			}
			chunkNumber++;
		}
		return true;
	}

	
	private int countChunks(File file, long initialByte) {
		long chunkSize = getChunkSize();
		long size = file.length();
		if (initialByte > 0) {
			size = size - initialByte;
		}
		long chunks = size / chunkSize;
		long lastChunkSize = size % chunkSize;
		if (lastChunkSize > 0) {
			chunks++;
		}
		if (chunks > Integer.MAX_VALUE) {
			PerfLog.logAt(30000, this, unnamed.A.j(""));
			return -1;
		}
		return (int)chunks;
	}
	
	private long getChunkSize() {
		String defaultChunkSize = unnamed.A.j("");		
		String strChunkSize = System.getProperty(unnamed.A.j(""), defaultChunkSize);
		long chunkSize = FileUtils2.parseLong(strChunkSize, 1048576);
		return chunkSize;
	}
	

}

package com.velronia.wefmanager.upload;

import com.velronia.core.error.AppException;
import com.velronia.http.HttpFetcher;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
import com.velronia.util.LengthPrefixedIo;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.client.FileEntry;
import com.velronia.wefmanager.client.LicenseChecker;
import com.velronia.wefmanager.client.XmlResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * 
 * Simplifies file uploading 
 *
 */
public class FileUploader {
	private static final String EMPTY = "";
	
	
	/**
	 * 
	 * Registers the file on the server.
	 * 
	 * @param file file to be uploaded
	 * @param uploaderServerUrl server URL
	 * @param licenseInfo uploader information
	 * @param sourceFileServerPath file path on the server
	 * @param recipient passed to the HTTP fetcher
	 * @return false if failed
	 */
	public boolean registerFile(File file, String uploaderServerUrl, String licenseInfo, String sourceFileServerPath, String recipient) {

		// Don't include the file name
		if(sourceFileServerPath.endsWith(file.getName())) {
			sourceFileServerPath = sourceFileServerPath.substring(0, sourceFileServerPath.length() - (file.getName().length()+1)); //+1 for the separator
		}

		HttpFetcher hf = new HttpFetcher(recipient);
		Map map = buildParams(12, false, null);

		map.put(StringDecoder.m(""), licenseInfo + StringDecoder.m(""));
		map.put(StringDecoder.m(""), sourceFileServerPath);
		map.put(StringDecoder.m(""), file.getName());

		try {
			String responseString = hf.fetchText(uploaderServerUrl, map, EMPTY);
			Logger2.log(10000, EMPTY, responseString);
			XmlResponse response = new XmlResponse(responseString);
			if(response.getResultCode() == 12) return true;
			else {
				Logger2.log(40000, this, StringDecoder.m("") + response.getPayload());
				return false;
			}
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.m("") + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Builds a map of common parameters 
	 * 
	 * @return parameter map
	 */
	public Map<String, String> buildParams(int cmd, boolean addCreds, LicenseChecker licenseChecker) {
		Map map = new HashMap();
		if(addCreds) {
			map.put(StringDecoder.m(""), licenseChecker.getUsername());
			map.put(StringDecoder.m(""), licenseChecker.getPassword());
		}
		map.put(StringDecoder.m(""), StringDecoder.m(""));
		map.put(StringDecoder.m(""), cmd+EMPTY);
		return map;
	}
	
	/**
	 * Uploads the given file to the server. Uploading is done in pieces. When the server
	 * asks for it, a piece is retried a few times before moving on
	 * 
	 * @param cancelableUploader cancelable uploader
	 * @param file file to be uploaded 
	 * @param serverUrl server URL to upload the file to
	 * @param licenseInfo written to the header of every chunk
	 * @param offset position in the file to start uploading from
	 * @param errors In case of successful upload but with errors, the messages 
	 * 			would be returned in this buffer
	 * @return true if the upload was successful
	 */
	public boolean uploadChunks(Cancelable cancelableUploader, File file, String serverUrl, String licenseInfo, long offset, StringBuffer errors, String uploadServerUrl, boolean enableChecksum) {
		long fileSize = file.length();
		
		int chunkCount = countChunks(file, offset);
		
		if(offset > 0){
			fileSize -= offset;
		}
		
		if(chunkCount < 0) {
			Logger2.log(40000, this, StringDecoder.m(""));
			return false;
		}

		int seqNo = 0;
		int retryCount = 0;
		
		// Upload the pieces next
		while(seqNo < chunkCount && !cancelableUploader.isCancelled()) {
			HttpFetcher hf = new HttpFetcher(uploadServerUrl);
			
			// Upload each chunk separately
			try {
				int len = (int) getChunkSize();
				if (seqNo == chunkCount - 1) { 
					len = (int) (fileSize - ((long) len) * seqNo); 
				}

				HttpURLConnection uc = hf.openConnection2(serverUrl, 1);


				OutputStream dos = uc.getOutputStream();
				LengthPrefixedIo.writeInt(dos, enableChecksum ? 2 : 1);//  version
				LengthPrefixedIo.writeInt(dos, seqNo+1);//  chunk_seq 
				LengthPrefixedIo.writeInt(dos, chunkCount);//  total_num_chunks 
				LengthPrefixedIo.writeInt(dos, len);//  chunk_size
				LengthPrefixedIo.writeString(dos, licenseInfo);

				long startpos = ((long)seqNo) * getChunkSize() + offset;
				if(enableChecksum){
					ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
					FileUtils2.copyRange(file, baos, startpos, startpos + len, null);
					
					byte[] digest = HashUtil.digest2(baos.toByteArray());
					
					String hexString = HashUtil.toHex(digest);
					
					LengthPrefixedIo.writeString(dos, hexString);
					Logger2.log(10000, EMPTY, StringDecoder.m("") + hexString + StringDecoder.m("") + (seqNo + 1));

				}
				long written = FileUtils2.copyRange(file, dos, startpos, startpos + len, cancelableUploader);
				Logger2.log(10000, EMPTY, StringDecoder.m("") + written + StringDecoder.m(""));


				InputStream is = uc.getInputStream();

				String str = FileUtils2.readAll(is);

				XmlResponse response = new XmlResponse(str);

				if(response.getResultCode() == -4) {
					String error = response.getMessage();
					
					Logger2.log(40000, this, StringDecoder.m("") + file.getAbsolutePath() + StringDecoder.m("") + error);
					
					if(error.startsWith(StringDecoder.m(""))) {
						errors.append(file.getAbsolutePath() + StringDecoder.m("") + error.substring(4) + "\r\n");
						return true;
					}else {
						dos.close();
						return false;
					}
				}

				if(response.getResultCode() == 2) {
					String error = response.getMessage();
					Logger2.log(40000, this, StringDecoder.m("") + file.getAbsolutePath() + StringDecoder.m("") + error);
					dos.close();
					return false;					
				}

				if(response.getResultCode() == 11) {
					retryCount = 0;
					Logger2.log(10000, EMPTY, StringDecoder.m("") + (seqNo + 1) + StringDecoder.m(""));
				}
				
				else if (response.getResultCode() == -8) { 
					Logger2.log(10000, this, StringDecoder.m(""));
					// Send the same chunk again, at most 5 times in a row
					if(retryCount < 5) {
						retryCount++;
						seqNo--;
					}
				}
				else {
					Logger2.log(20000, this, StringDecoder.m("") + response.getResultCode());
				}
				
				dos.flush();
				dos.close();
				seqNo++;
			} catch (IOException e) {
				Logger2.log(40000, this, e.getMessage());
				return false;
			}
		}
		
		return true;
	}

	
	/**
	 * Counts the number of times that the file must be broken down, to be uploaded
	 * @param file file to be uploaded
	 * @param offset position in the file to start from
	 * @return number of chunks
	 */
	private int countChunks(File file, long offset) {
		long cs = getChunkSize();
		long sz = file.length();
		
		if(offset > 0){
			sz -= offset;
		}
		
		long chunks = sz / cs;	
		if((sz % cs) > 0){ 
			chunks = chunks + 1;
		}
		
		if(chunks > Integer.MAX_VALUE) {
			Logger2.log(30000, this, StringDecoder.m(""));
			return -1;
		}
		
		return (int) chunks;
	}
	
	/**
	 * Retrieves the chunk size from a system property, with a default of 1 MB.
	 * 
	 * @return chunk size
	 */
	private long getChunkSize() {
		String sChunkSize = System.getProperty(StringDecoder.m(""),StringDecoder.m(""));
		return FileUtils2.parseSize(sChunkSize, 1024 * 1024);
	}

	/**
	 * Queries a file on the server by specified list of folders.
	 * 
	 * @param licenseInfo user credentials
	 * @param serverUrl server URL
	 * @param items folder or file to query 
	 * @param i1 context information string 1
	 * @param i2 context information string 2
	 * @return list of information, or null if no items are given
	 * @throws IOException
	 * @throws AppException
	 */
	public List<FileEntry> queryList(LicenseChecker licenseInfo, String serverUrl, String items, String i1, String i2) throws IOException, AppException {
		
		if(items == null || items.length() == 0) return null;
		
		List entries = null;
		HttpFetcher hf = new HttpFetcher(serverUrl);

		// Build the parameters 
		Map map = buildParams(4, false, licenseInfo);
		map.put(StringDecoder.m(""), items + StringDecoder.m(""));
		map.put(StringDecoder.m(""), i1==null? EMPTY:i1);
		map.put(StringDecoder.m(""), i2==null? EMPTY:i2);

		String responseString = hf.fetchText(licenseInfo.getServerUrl(true), map, EMPTY);
		Logger2.log(10000, EMPTY, responseString);
		
		XmlResponse response = new XmlResponse(responseString);
		if(response.getResultCode() == 4) {
			entries = response.getFileEntries();
		}
		else {
			// Errors in the response will reach here
			throw new AppException(StringDecoder.m(""), response.getResultCode());
		}
		return entries;
	}


}

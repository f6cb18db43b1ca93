/*
 * Holds one file transfer's metadata, which the protocol-taking constructor parses from a stream,
 * and checks the finished local file against it. Protocols 2 and 4 are streamed and protocol 3 is
 * chunked, and each reads a different header layout. verifyLength and checkChecksum find the local
 * file through SlotManager, by folder and file name when both are set and otherwise by id and
 * version. For chunk reading, open must be called first so that loadChunk has a ChunkReader, and
 * loadChunk is then called with 0, 1, 2 in order.
 */
package com.velronia.transfer;

import com.velronia.delta.DeltaFile;
import com.velronia.perflog.PerfLog;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import unnamed.StringDecoder;

public class FileDownload {

	public static final byte MODE_STREAMED = 0x01;
	public static final byte MODE_CHUNKED = 0x02;
	
	int fileId;
	long fileVersion;
	byte[][] checksums;
	byte mode;
	long length;
	private static final String EMPTY_STRING = "";
	
	/**
	 * If set, then use it; otherwise use fileId and fileVersion
	 */
	String folderName;
	/**
	 * If set, then use it; otherwise use fileId and fileVersion
	 */
	String fileName;
	
	/**
	 * Local file whose chunks are read
	 */
	File localFile;
	
	String relativePath;
	
	/**
	 * Expected length of the file in bytes
	 */
	long fileSize;

	/**
	 * When the file was last modified
	 */
	long lastModified;
	
	long startTime;
	
	long receivedBytes;
	
	int bufferSize;
	
	byte[] buffer;
	
	ChunkReader chunkReader;
	
	long totalChunks;
	
	byte[] currentChunk;
	/**
	 * -1 means no chunk is loaded yet; after loadChunk(n) succeeds it equals n.
	 */
	long chunkIndex = -1;

	public FileDownload() {
	}
	
	/**
	 * Reads at most one chunk per call. With chunkIndex at -1, loadChunk(0) reads the first chunk
	 * and sets chunkIndex to 0, and calling loadChunk(0) again returns the cached chunk. Asking
	 * for 3 while 0 is loaded reads only chunk 1, so callers must step by one.
	 */
	public byte[] loadChunk(long chunk) throws IOException {
		if (chunkIndex < chunk) {
			currentChunk = chunkReader.readChunk();
			currentChunk = new StreamCodec().decode(currentChunk);
			chunkIndex++;
		}
		return currentChunk;
	}
	
	/**
	 * Checks that the local file has the expected length and then sets its last-modified time
	 */
	public void verifyLength() {
		File localFile;
		if ((folderName != null) && (fileName != null)) {
			localFile = SlotManager.getInstance().createFile(folderName, fileName, relativePath);
		} else {
			localFile = SlotManager.getInstance().createFileForId(fileId, fileVersion, relativePath);
		}
		
		// A null file is skipped silently. A length mismatch is only logged, and the last-modified
		// time is set only when the lengths match.
		if (localFile == null) {
			return;
		} else if (localFile.length() != fileSize) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") +
					localFile.getAbsolutePath() + StringDecoder.decode("") + FileUtils2.formatNumber(fileSize) + StringDecoder.decode("") + 
					FileUtils2.formatNumber(localFile.length()));
		} else {
			localFile.setLastModified(lastModified);
		}
	}
	
	public void open(File localFile) {
		this.localFile = localFile;
		try {
			this.chunkReader = new ChunkReader(this.localFile);
		} catch (FileNotFoundException instance) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")
					+ localFile.getAbsolutePath());
		}
	}
	
	public void checkChecksum() {
		File localFile;
		if ((folderName != null) && (fileName != null)) {
			localFile = SlotManager.getInstance().createFile(folderName, fileName, relativePath);
		} else {
			localFile = SlotManager.getInstance().createFileForId(fileId, fileVersion, relativePath);
		}
		// Only checksums[0] is compared, so checksums must be set before this is called; a match
		// is logged only when debug logging is enabled.
		if (localFile == null) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + fileId
					+ StringDecoder.decode("") + fileVersion + StringDecoder.decode(""));
		} else if (!FileUtils2.checksumMatches(localFile, checksums[0], true)) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")
					+ localFile);
		} else if (PerfLog.isDebugEnabled2(EMPTY_STRING)) {
			PerfLog.logAt(10000, EMPTY_STRING, StringDecoder.decode("")
					+ localFile);
		}
	}
	
	@SuppressWarnings("deprecation")
	public FileDownload(BufferedInputStream input,
			final int protocol)
			throws ErrorCodeException, IOException {
			
		// The protocol decides the header layout, and any value other than 2, 3 or 4 throws before
		// the stream is read.
		if ((protocol == 2)
				|| (protocol == 4)) {
			mode = MODE_STREAMED;
		} else if (protocol == 3) {
			mode = MODE_CHUNKED;
		} else {
			throw new ErrorCodeException(
					StringDecoder.decode(""));
		}

		startTime = System.currentTimeMillis();
		if (mode == MODE_STREAMED) {
			if (protocol == 2) {
				// Protocol 2 identifies the file by id and version, which leaves folderName and
				// fileName null.
				fileId = new DeltaFile().readInt(input);
				fileVersion = new DeltaFile().readLong(input);
			} else {
				// Folder and file name
				int length = new DeltaFile().readInt(input);
				// The bound of 0 to 1,000,000 rejects negative and very large lengths before the
				// buffer is allocated.
				if ((length >= 0) && (length <= 1000000)) {
					byte[] buffer = new byte[length];
					input.read(buffer);
					buffer = new StreamCodec().encode(buffer);
					// The block must split into at least a folder name and a file name.
					Tokenizer tokens = new Tokenizer(new String(buffer, StandardCharsets.UTF_8), "");
					if (tokens.countTokens() < 2) {
						throw new ErrorCodeException(StringDecoder.decode("") + tokens.countTokens());	
					}
					folderName = tokens.getToken(0);
					fileName = tokens.getToken(1);
				} else {
					throw new ErrorCodeException(StringDecoder.decode("") + length);
				}
			}
			
			// Only streamed mode reads fileSize and lastModified, so in chunked mode both stay 0.
			fileSize = new DeltaFile().readLong(input);
			lastModified = new DeltaFile().readLong(input);
			
			// Relative path (could be empty string =0 length)
			int length = new DeltaFile().readInt(input);
			if ((length >= 0) && (length <= 1000000)) {
				byte[] buffer = new byte[length];
				input.read(buffer);
				buffer = new StreamCodec().encode(buffer);
				relativePath = new String(buffer, StandardCharsets.UTF_8);
			} else {
				throw new ErrorCodeException(StringDecoder.decode("") + length);
			}
		} else {
			// Folder name, file name and relative path
			int length = new DeltaFile().readInt(input);
			// The chunked header packs the folder, file and relative path into one block and needs
			// at least three tokens.
			if ((length >= 0) && (length <= 1000000)) {
				byte[] buffer = new byte[length];
				input.read(buffer);
				buffer = new StreamCodec().encode(buffer);
				Tokenizer tokens = new Tokenizer(new String(buffer, StandardCharsets.UTF_8), "");
				if (tokens.countTokens() < 3) {
					throw new ErrorCodeException(StringDecoder.decode("") + tokens.countTokens());	
				}
				folderName = tokens.getToken(0);
				fileName = tokens.getToken(1);
				relativePath = tokens.getToken(2);
			} else {
				throw new ErrorCodeException(StringDecoder.decode("") + length);
			}
		}
	}

}

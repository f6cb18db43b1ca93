package com.velronia.transfer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.StringDecoder;

public class ChunkReader {

	private ChunkLayout layout;
	private BufferedInputStream input;

	/**
	 * 1-based number of the next chunk to read.
	 */
	private int nextChunk = 1;
	
	public ChunkReader(File file, int chunkSize) throws FileNotFoundException {
		layout = new ChunkLayout(chunkSize, file.length());
		input = new BufferedInputStream(new FileInputStream(file));
	}
	
	public ChunkReader(File file) throws FileNotFoundException {
		this(file, 20 * (1024 * 1024));
	}
	
	public long getChunkCount() {
		return layout.chunkCount;
	}
	
	/**
	 * After the last chunk is read, getNextChunk() will return an integer > chunkCount
	 * 
	 * @return 1-based chunk number
	 */
	public int getNextChunk() {
		return nextChunk;
	}
	
	public int getChunkSize() {
		return layout.chunkSize;
	}
		
	public byte[] readChunk() throws IOException {
		if (nextChunk > layout.chunkCount) { // nextChunk is 1-based
			return null;
		}
		
		int chunkSize = nextChunk < layout.chunkCount ? layout.chunkSize : layout.lastChunkSize;
		byte[] buffer = new byte[chunkSize];
		int actual = input.read(buffer, 0, chunkSize);
		if (actual != chunkSize) {
			input.close();
			throw new IOException(StringDecoder.decode("") + chunkSize + StringDecoder.decode("") + actual);
		}
		
		nextChunk++;
		
		// Close the stream once the last chunk has been read
		if (nextChunk > layout.chunkCount) {
			input.close();
		}
		
		return buffer;
	}
	
}

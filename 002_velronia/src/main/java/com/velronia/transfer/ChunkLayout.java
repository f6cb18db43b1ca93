/*
 * Splits a length into equal chunks: 45 bytes at size 20 give 3 chunks with a 5-byte last one, and
 * an exact multiple keeps a full-size last chunk.
 */
package com.velronia.transfer;

public class ChunkLayout {

	public long chunkCount;
	
	public int lastChunkSize;
	
	public int chunkSize;
	
	public ChunkLayout(int chunkSize, long fileSize) {
		this.chunkSize = chunkSize;
		lastChunkSize = (int)(fileSize % chunkSize); 
		chunkCount = lastChunkSize == 0 ? 
				(fileSize / chunkSize) : (fileSize / chunkSize) + 1;
		if (lastChunkSize == 0) {
			lastChunkSize = chunkSize;
		}
	}
		
}

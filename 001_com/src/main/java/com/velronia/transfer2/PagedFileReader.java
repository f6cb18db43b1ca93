/*
 * Reads a file as a sequence of byte-array pages in order. A PageSplit built from the page size
 * and file length supplies the page count, page size and last-page size. Each readPage call reads
 * the next page from one buffered stream and advances currentPage. The stream is closed after the
 * last page or on a short read.
 */
package com.velronia.transfer2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.StringDecoder;

public class PagedFileReader {
	private PageSplit header;
	private BufferedInputStream input;
	/**
	 * One-based number of the page the next readPage call will return.
	 */
	private int currentPage = 1;
	
	public PagedFileReader(File file) throws FileNotFoundException {
		// 20 MB pages
		this(file, 20971520);
	}
	
	public PagedFileReader(File file, int pageSize) throws FileNotFoundException {
		header = new PageSplit(pageSize, file.length());
		input = new BufferedInputStream(new FileInputStream(file));
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public byte[] readPage() throws IOException {
		if (currentPage > header.pageCount) {
			return null;
		}
		// Every page but the last uses pageSize bytes; the last uses lastPageSize.
		int ChunkSize = ((currentPage < header.pageCount ) ? header.pageSize  : header.lastPageSize );
		byte [] b = new byte[ChunkSize];
		int rc;
		// A single read must fill the buffer. A shorter read closes the stream and throws with the
		// expected and actual counts.
		if ((rc = input.read(b, 0, b.length)) != b.length) {
			input.close();
			throw new IOException(StringDecoder.decode("") + b.length + StringDecoder.decode("") + rc);
		}
		// After the final page the stream is closed, and later calls return null.
		if (++currentPage > header.pageCount) {
			input.close();
		}
		return b;
	}
	
	public int getPageSize() {
		return header.pageSize;
	}
	
	public long getPageCount() {
		return header.pageCount;
	}
}

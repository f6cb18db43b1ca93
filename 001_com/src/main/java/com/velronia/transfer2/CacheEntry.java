/*
 * Describes one cached file and where it lives. An entry is either parsed from a stream header by
 * the stream constructor, or filled in field by field after the no-argument constructor. The
 * PageCache singleton supplies the location: resolveFile by group and key when both are set,
 * otherwise cacheFile by page index and offset. The header constructor picks the layout from the
 * signature and decrypts the string parts with StreamCodec. After openFile attaches a
 * PagedFileReader, loadData hands out pages one at a time; writeToCache writes the first contents
 * buffer to the resolved file, and checkFile compares that file's length with the header.
 */
package com.velronia.transfer2;

import com.velronia.delta.DeltaCodec;
import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CacheEntry {
	public static final byte FORMAT_LEGACY = 1;
	public static final byte FORMAT_EXTENDED = 2;
	byte formatVersion;
	int pageIndex;
	long pageOffset;
	String group;
	String key;
	String name;
	long fileLength;
	long lastModified;
	long createdAt;
	long lastAccessed;
	/**
	 * Stays 0 until touchMemory, touchDisk or an eviction pass sets it; PageCache.evictExpired
	 * only removes entries whose value is above 0.
	 */
	long lastTouched;
	/**
	 * Index of the last page read by loadData; -1 means none has been read, so the first
	 * loadData(0) reads page 0.
	 */
	long pagesLoaded = -1L;
	int reserved;
	long totalBytes;
	byte[] rawData;
	byte[][] contents;
	byte[] data;
	File file;
	PagedFileReader source;
	private static final String EMPTY = "";

	public void checkFile() {
		File file1 = null;
		// Group and key take precedence only when both are non-null; otherwise page index and
		// offset pick the file, the same rule writeToCache and PageCache.storeInMemory use.
		if (this.group != null && this.key != null) {
			file1 = PageCache.getInstance().resolveFile(this.group, this.key, this.name);
		} else {
			file1 = PageCache.getInstance().cacheFile(this.pageIndex, this.pageOffset, this.name);
		}

		if (file1 == null) {
			return;
		}

		// A length mismatch is only logged and leaves the file's modification time alone; on a
		// match the time read from the header is restored.
		if (file1.length() != this.fileLength) {
			Logger2.log(30000, this, StringDecoder.decode("") + file1.getAbsolutePath() + StringDecoder.decode("") + FileUtils2.formatSize(this.fileLength) + StringDecoder.decode("") + FileUtils2.formatSize(file1.length()));
		} else {
			file1.setLastModified(this.lastModified);
		}
	}

	public CacheEntry(BufferedInputStream bis, int signature) throws AppException, IOException {
		// Signatures 2 and 4 give FORMAT_LEGACY and 3 gives FORMAT_EXTENDED; any other value
		// throws before anything is read.
		if (signature == 2 || signature == 4) {
			this.formatVersion = 1;
		} else {
			if (signature != 3) {
				throw new AppException(StringDecoder.decode(""));
			}

			this.formatVersion = 2;
		}

		this.createdAt = System.currentTimeMillis();
		if (this.formatVersion == 1) {
			if (signature == 2) {
				this.pageIndex = (new DeltaCodec()).readInt(bis);
				this.pageOffset = (new DeltaCodec()).readLong(bis);
			} else {
				int len = (new DeltaCodec()).readInt(bis);
				// Lengths outside 0 to 1,000,000 are rejected before the buffer is allocated.
				if (len < 0 || len > 1000000) {
					throw new AppException(StringDecoder.decode("") + len);
				}

				byte[] raw = new byte[len];
				bis.read(raw);
				byte[] clear = (new StreamCodec()).decryptBytes(raw);
				Tokenizer tokenizer = new Tokenizer(new String(clear, StandardCharsets.UTF_8), "");
				// Tokens past the first two are ignored.
				if (tokenizer.tokenCount() < 2) {
					throw new AppException(StringDecoder.decode("") + tokenizer.tokenCount());
				}

				this.group = tokenizer.token(0);
				this.key = tokenizer.token(1);
			}

			// Both legacy variants go on with the file length, the modification time and a
			// length-prefixed encrypted name, read in this order.
			this.fileLength = (new DeltaCodec()).readLong(bis);
			this.lastModified = (new DeltaCodec()).readLong(bis);
			int len = (new DeltaCodec()).readInt(bis);
			if (len >= 0 && len <= 1000000) {
				byte[] raw2 = new byte[len];
				bis.read(raw2);
				byte[] clear2 = (new StreamCodec()).decryptBytes(raw2);
				this.name = new String(clear2, StandardCharsets.UTF_8);
			} else {
				throw new AppException(StringDecoder.decode("") + len);
			}
		} else {
			// The extended form carries group, key and name in one encrypted token string, with no
			// file length or modification time.
			int encodedLen = (new DeltaCodec()).readInt(bis);
			if (encodedLen >= 0 && encodedLen <= 1000000) {
				byte[] encoded = new byte[encodedLen];
				bis.read(encoded);
				byte[] raw = (new StreamCodec()).decryptBytes(encoded);
				Tokenizer tokenizer = new Tokenizer(new String(raw, StandardCharsets.UTF_8), "");
				if (tokenizer.tokenCount() < 3) {
					throw new AppException(StringDecoder.decode("") + tokenizer.tokenCount());
				}

				this.group = tokenizer.token(0);
				this.key = tokenizer.token(1);
				this.name = tokenizer.token(2);
			} else {
				throw new AppException(StringDecoder.decode("") + encodedLen);
			}
		}

	}

	public CacheEntry() {
	}

	public byte[] loadData(long index) throws IOException {
		// Reads at most one page per call. With pagesLoaded at -1, loadData(0) reads page 0 and
		// sets pagesLoaded to 0, and a repeat loadData(0) returns the same buffer. Callers must
		// ask for indices in ascending order, and openFile must have set source first.
		if (this.pagesLoaded < index) {
			this.data = this.source.readPage();
			// The page is returned in encrypted form and kept in data for repeat calls.
			this.data = (new StreamCodec()).encryptBytes(this.data);
			++this.pagesLoaded;
		}

		return this.data;
	}

	public void writeToCache() {
		File file = null;
		if (this.group != null && this.key != null) {
			file = PageCache.getInstance().resolveFile(this.group, this.key, this.name);
		} else {
			file = PageCache.getInstance().cacheFile(this.pageIndex, this.pageOffset, this.name);
		}

		if (file == null) {
			Logger2.log(30000, this, StringDecoder.decode("") + this.pageIndex + StringDecoder.decode("") + this.pageOffset + StringDecoder.decode(""));
		} else if (!FileUtils2.writeBytes(file, this.contents[0], true)) {
			Logger2.log(40000, this, StringDecoder.decode("") + file);
		} else {
			if (Logger2.isEnabled("")) {
				Logger2.log(10000, "", StringDecoder.decode("") + file);
			}

		}
	}

	/**
	 * The file is recorded even when opening fails; in that case source keeps its earlier value.
	 */
	public void openFile(File file) {
		this.file = file;

		try {
			this.source = new PagedFileReader(file);
		} catch (FileNotFoundException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + file.getAbsolutePath());
		}

	}
}

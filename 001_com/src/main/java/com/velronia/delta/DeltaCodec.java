package com.velronia.delta;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.util.ByteUtils;
import com.velronia.util.HashUtil;
import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeltaCodec {

	private ProgressListener progressMonitor = null;
	private boolean zeroBlockMissing = false; // If true, blocks with checksum 0
												// are no longer matched

	private static final String EMPTY = "";

	/** Selects blocks that are not marked valid */
	public static final byte MODE_UPDATED = 0x02;

	/** Selects blocks that are marked valid */
	public static final byte MODE_NEW = 0x01;

	/** All blocks */
	public static final byte MODE_ALL = 0x03;

	/** Patch record carrying data followed by a block copied from the backup */
	public static final int TYPE_NONE = 0x01;

	/** Patch record without data */
	public static final int TYPE_COPY = 0x04;

	/** Patch record carrying data followed by a block copied from the backup */
	public static final int TYPE_INSERT = 0x02;

	/** Patch record carrying trailing data only */
	public static final int TYPE_REMOVE = 0x03;

	// -------------------------------------------------------------------------------------------

	/**
	 * Sort blocks based on their version.
	 * 
	 * @param blocks
	 *            the blocks to sort
	 */
	public List<VersionedId> sortBlocks(VersionedId blocks[]) {
		List<VersionedId> b;

		b = toBlockList(blocks);
		Collections.sort(b, blockComparator());
		return b;
	}

	private void copyBytes(InputStream in, OutputStream out, long bytesToRead) throws IOException, AppException {
		int b;

		for (long bytesRead = 0; bytesRead < bytesToRead;) {
			if ((b = in.read()) == -1) {
				if (bytesToRead == Long.MAX_VALUE)
					break;
				throw new AppException(StringDecoder.decode("") + bytesToRead + StringDecoder.decode("") + bytesRead, 1000004);
			}
			out.write(b);
			bytesRead++;
		}
	}

	/**
	 * Filter blocks based on mode
	 * 
	 * @see DeltaCodec#MODE_NEW
	 * @see DeltaCodec#MODE_ALL
	 * @see DeltaCodec#MODE_UPDATED
	 * @param blocks
	 *            the blocks to consider
	 * @param mode
	 *            operating mode
	 * @return blocks after applying filter
	 */
	public List<ChunkInfo> filterBlocks(Map<Integer, List<ChunkInfo>> blocks, byte mode) {
		List<ChunkInfo> list;
		Iterator<List<ChunkInfo>> it;
		List<ChunkInfo> outList;

		it = blocks.values().iterator();
		outList = new ArrayList<ChunkInfo>(100);
		while (it.hasNext()) {
			list = it.next();
			for (int k = 0; k < list.size(); k++) {
				if (mode == MODE_ALL || (mode == MODE_NEW && list.get(k).valid))
					outList.add(list.get(k));
				else if (mode == MODE_UPDATED && !list.get(k).valid)
					outList.add(list.get(k));
			}
		}
		Collections.sort(outList);
		return outList;
	}

	public String dumpBlocks(File patch, boolean printAllInABuffer) {
		BufferedInputStream in;
		StringBuffer sb;
		int b;
		int len, lst;
		long dataLen;
		long ofs;
		// True = all lines returned together, False = print line by line
		String delimiter = "\r\n";

		sb = new StringBuffer();
		try {
			in = new BufferedInputStream(new FileInputStream(patch));
			ofs = readLong(in);
			if (printAllInABuffer) {
				sb.append(StringDecoder.decode("") + ofs).append(delimiter);
			} else
				System.out.println(StringDecoder.decode("") + ofs);

			while (true) {
				b = readInt(in); // block number
				if (b == -2000)
					break;
				len = readInt(in); // originating block
				if (b == -2000)
					break;
				lst = readInt(in); // type
				if (b == -2000)
					break;
				dataLen = readLong(in); // number of data bytes that follow
				ofs = 0;
				switch (lst) {
					case TYPE_NONE:
					case TYPE_INSERT:
					case TYPE_REMOVE:
						for (long k = 0; k < dataLen;) {
							if (in.read() == -1) {
								if (dataLen == Long.MAX_VALUE)
									break;
								throw new AppException(StringDecoder.decode(""));
							}
							ofs++;
							k++;
						}
						break;
				}
				String out = StringDecoder.decode("") + b + StringDecoder.decode("") + len + StringDecoder.decode("") + lst + StringDecoder.decode("") + dataLen + "" + ofs;
				if (printAllInABuffer) {
					sb.append(out).append(delimiter);
				}

				else
					System.out.println(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Reset each block
	 * 
	 * @param blocks
	 *            blocks to consider
	 */
	public void resetBlocks(Map<Integer, List<ChunkInfo>> blocks) {
		List<ChunkInfo> list;
		Iterator<List<ChunkInfo>> it;

		it = blocks.values().iterator();
		while (it.hasNext()) {
			list = it.next();
			for (int k = 0; k < list.size(); k++)
				list.get(k).reset();
		}
	}

	/**
	 * Write the delta of the local file into the patch file
	 * 
	 * @param local
	 *            the local file
	 * @param patch
	 *            the patch file to write to
	 * @param blocks
	 *            the computed blocks on the backup copy
	 * @param matched
	 *            the blocks that are matched at local
	 * @param blockSize
	 *            block size
	 * @param idxOut
	 *            optional stream receiving a readable index of the patch
	 * @throws IOException
	 *             on I/O failure
	 */
	public void writeDelta(File local, File patch, Map<Integer, List<ChunkInfo>> blocks, List<ChunkInfo> matched, int blockSize, OutputStream idxOut) throws IOException {
		FileOutputStream fos = new FileOutputStream(patch, false);
		RandomAccessFile sFile = new RandomAccessFile(local, EMPTY);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		writeDeltaBody(local.lastModified(), sFile, bos, blocks, matched, blockSize, local.length(), idxOut);
		sFile.close();
		bos.close();
		fos.close();
	}

	/**
	 * Match chunks in the database with blocks in the given file
	 * 
	 * @param backup
	 *            version on the backup
	 * @param blocks
	 *            blocks mapped by checksum
	 * @param blockSize
	 *            block length to consider
	 * @param scb
	 *            call back to report progress
	 * @param numBlocksToFindLimit
	 *            the number of matched blocks to look for
	 * @param applyCheckSizeLimits
	 *            if true scanning stops once enough blocks were matched
	 * @param checkSizeLimitsDuringRuntime
	 *            if true size limits are checked after every megabyte read
	 * @see SplitCallback
	 * @return number of matched blocks
	 * @throws IOException
	 */
	public int scanForMatches(File backup, Map<Integer, List<ChunkInfo>> blocks, int blockSize, SplitCallback scb, int numBlocksToFindLimit, boolean applyCheckSizeLimits,
			boolean checkSizeLimitsDuringRuntime) throws IOException {

		BufferedInputStream in;
		FileInputStream fis;
		int b;
		long len;
		int patch;
		long offsetRead;
		int maxBlocks;
		CircularBuffer cb;
		RollingChecksum rc;
		byte[] tmp;
		int valFactor, val;
		long timeRefresh = 0;
		long lstOfsRefresh = 0;

		fis = new FileInputStream(backup);
		in = new BufferedInputStream(fis);
		tmp = new byte[blockSize];
		if (progressMonitor != null) {
			progressMonitor.setMaxBytes(System.currentTimeMillis());
			progressMonitor.setBackupFile(backup);
			progressMonitor.setBlockSize(blockSize);
			progressMonitor.setMatchCount(numBlocksToFindLimit);
		}

		for (b = 0; b < blockSize; b++) {
			if ((len = in.read()) == -1) {
				fis.close();
				in.close();
				return 0;
			}
			tmp[b] = (byte) len;
		}

		len = b;
		maxBlocks = (int) (backup.length() / blockSize);
		try {
			cb = new CircularBuffer(blockSize, tmp);
		} catch (ConfigException ce) {
			Logger2.log(1, this, ce.getMessage(), ce);
			in.close();
			return 0;
		}

		patch = 0; // Number of block-matches found
		rc = new RollingChecksum();
		rc.update(tmp, 0, blockSize);

		offsetRead = blockSize - 1;

		valFactor = 0;
		zeroBlockMissing = false;
		while (true) {
			if (cb.size() == blockSize) {
				// Let's see if we can find this block
				if (scb != null) {
					b = (int) (len / blockSize); // len will always be greater
													// than block size
					val = (b * 100) / maxBlocks;
					if (val != valFactor) {
						valFactor = val;
						scb.onProgress(maxBlocks, b, patch);
					}
				}

				// -----------------------------------------------------------------------------------
				if (applyCheckSizeLimits) {
					if (patch >= numBlocksToFindLimit - 1) { // Don't
																// compute
																// too
																// much
						Logger2.log(10000, EMPTY, StringDecoder.decode("") + patch + StringDecoder.decode("") + numBlocksToFindLimit);
						break;
					}
				}
				//
				if (tryMatchBlock(blockSize, blockSize, blocks, cb, rc, offsetRead, lstOfsRefresh)) {
					patch++;
					if (progressMonitor != null) {
						progressMonitor.setFileLength(0);
						progressMonitor.setMinBlockSize(patch);
					}
					lstOfsRefresh = 0;
				} else {
					if (cb.size() >= blockSize) {
						lstOfsRefresh++;
					}
				}
			} // if block-size

			if ((b = in.read()) == -1) {
				if (cb.size() == 0) {
					break;
				}
				rc.update(cb.toArray(), 0, cb.toArray().length);
				if (tryMatchBlock(cb.size(), blockSize, blocks, cb, rc, offsetRead, lstOfsRefresh)) {
					patch++;
				}
				break;
			}
			offsetRead++;
			len++;

			cb.append((byte) b);
			rc.addByte((byte) b);

			if (progressMonitor != null) {
				if (timeRefresh < System.currentTimeMillis() - 5000L) { // Refresh
																		// GUI
																		// using
																		// setters
					timeRefresh = System.currentTimeMillis();
					progressMonitor.setFileLength(lstOfsRefresh);
					progressMonitor.setOffset(len);
				}
			}

			// -----------------------------------------------------------------------------------
			if (checkSizeLimitsDuringRuntime) {
				if (len % 1048576 == 0) { // Every megabyte read
					if (checkSizeLimits(numBlocksToFindLimit, patch, blockSize, lstOfsRefresh, backup) == false) {
						break;
					}
				}
			}
		}

		in.close();
		if (progressMonitor != null)
			progressMonitor.reset();
		return patch;
	}

	/**
	 * Indicates whether the given offset equals the number of created blocks
	 * multiplied by the block size
	 * 
	 * @param oofieLastMatchedBlock
	 *            file offset where last block was matched
	 * @param blocksCreated
	 *            number of blocks written within the patch
	 * @param blockSize
	 *            block size
	 * @param patchLength
	 *            patch length
	 * @return true if both values are equal
	 */
	public boolean isComplete(long oofieLastMatchedBlock, int blocksCreated, int blockSize, long patchLength) {
		if ((((long) blocksCreated * blockSize) - oofieLastMatchedBlock) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Read the block count followed by the checksum and hash of each block
	 * 
	 * @param in
	 *            stream to read from
	 * @return the blocks read, or null if the stream ended prematurely
	 */
	public VersionedId[] readBlocks(InputStream in) {
		int blocksRead = 0;
		int count = 0;

		try {
			count = readInt(in);
			if (count < 0) {
				throw new AppException("Invalid block count " + count);
			}
			// Grow with the data actually present rather than trusting the declared count
			List<VersionedId> blocks = new ArrayList<VersionedId>(Math.min(count, 1024));
			byte[] guid = new byte[16];
			for (int k = 0; k < count; k++) {
				VersionedId block = new VersionedId();
				block.version = readInt(in);
				for (int j = 0; j < 16; j++) {
					int b = in.read();
					if (b == -1) {
						throw new AppException(StringDecoder.decode(""));
					}
					guid[j] = (byte) b;
				}
				blocksRead++;
				block.setGuid(guid);
				blocks.add(block);
			}
			return blocks.toArray(new VersionedId[blocks.size()]);
		} catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + blocksRead + StringDecoder.decode("") + count + StringDecoder.decode("") + e.getMessage(), e);
			return null;
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + blocksRead + StringDecoder.decode("") + count + StringDecoder.decode("") + e.getMessage(), e);
			return null;
		}
	}

	public DeltaCodec() {
		zeroBlockMissing = false;
	}

	/**
	 * Create a {@link Comparator} that sorts {@link VersionedId} blocks based on
	 * their version
	 * 
	 * @return a comparator that sorts {@link VersionedId} blocks based on their
	 *         version
	 */
	public Comparator<VersionedId> blockComparator() {
		return new Comparator<VersionedId>() {
			@Override
			public int compare(VersionedId s1, VersionedId s2) {
				if (s1.getVersion() == s2.getVersion())
					return 0;
				if (s1.getVersion() > s2.getVersion())
					return 1;
				return -1;
			}
		};
	}

	private long computeOffset(List<Integer> fixed, List<ChunkInfo> blocks) {
		int index;

		// Walk back from the last matched block until one with a known offset is found
		for (index = fixed.size() - 1; index >= 0; index--) {
			if (fixed.get(index) >= 0) {
				int pos = fixed.get(index);
				if (pos < blocks.size()) {
					if (blocks.get(pos).totalLength >= 0) {
						return blocks.get(pos).totalLength + blocks.get(pos).matchCount;
					}
				} else {
					Logger2.log(30000, this, StringDecoder.decode(""));
				}
			}
		}
		return -1;
	}

	/**
	 * Write index/map of all blocks.
	 * 
	 * @param blocks
	 *            Blocks to be considered
	 * @param idxFile
	 *            file to write to
	 * @throws IOException
	 *             on I/O exception
	 */
	public void writeIndex(Map<Integer, List<ChunkInfo>> blocks, File idxFile) throws IOException {
		List<ChunkInfo> list;
		OutputStream out;
		BufferedOutputStream bos;
		byte[] ln;

		list = filterBlocks(blocks, MODE_ALL);
		out = new FileOutputStream(idxFile);
		bos = new BufferedOutputStream(out);
		ln = "\r\n".getBytes();
		for (int k = 0; k < list.size(); k++) {
			String data;
			data = StringDecoder.decode("") + list.get(k).checksum + StringDecoder.decode("") + list.get(k).matchedChecksum + StringDecoder.decode("") + list.get(k).lastUse + StringDecoder.decode("")
					+ list.get(k).totalLength + (list.get(k).valid ? EMPTY : StringDecoder.decode(""));
			bos.write(data.getBytes());
			bos.write(ln);
		}
		bos.close();
	}

	private boolean arraysEqual(byte[] b1, byte[] b2) {
		if (b1.length != b2.length)
			return false;
		for (int k = 0; k < b1.length; k++) {
			if (b1[k] != b2[k])
				return false;
		}
		return true;
	}

	/**
	 * Compute number of blocks based on different parameters. This method
	 * assumes that file length is the total number of bytes available in
	 * destination
	 * 
	 * @param fileLength
	 *            length of the file
	 * @param blockSize
	 *            size of each block or chunk
	 * @return number of blocks possible in the destination
	 */
	public int blockCount(long fileLength, int blockSize) {
		// Return the number of blocks based on block size
		if (fileLength % blockSize == 0)
			return (int) (fileLength / blockSize);
		else
			return (int) (fileLength / blockSize) + 1;
	}

	/**
	 * Tries to match a block.
	 * 
	 * @param bodySize
	 *            number of bytes held by the circular buffer
	 * @param blockSize
	 *            size of the block
	 * @param blocks
	 *            blocks in database to try to match
	 * @param cb
	 *            Circular buffer containing the most "n" read bytes
	 * @param rc
	 *            Rolling checksum computed on the chunk read so far
	 * @param offset
	 *            total number of bytes scanned so far within the file; this is
	 *            used to note the position within the file where the block is
	 *            identified to match
	 * @param lstOfsRefresh
	 *            total number of bytes scanned since last match
	 * @return true if matched
	 */
	private boolean tryMatchBlock(int bodySize, int blockSize, Map<Integer, List<ChunkInfo>> blocks, final CircularBuffer cb, RollingChecksum rc, long offset, long lstOfsRefresh) {
		List<ChunkInfo> list;
		int val;

		val = rc.getChecksum();

		if (val == 0) {
			if (zeroBlockMissing)
				return false;
		}

		// Obtain all the list of blocks with this value and compare which ever
		// one matches
		list = blocks.get(new Integer(val));
		if (list == null) // No blocks match this... give up
			return false;
		boolean hasUnmatched = hasUnmatched(list);
		if (val == 0 && !hasUnmatched) {
			zeroBlockMissing = true;
			Logger2.log(20000, EMPTY, StringDecoder.decode("") + list.size());
		}
		if (hasUnmatched == false)
			return false;
		byte tmpHolder[] = HashUtil.digest2(cb.toArray());

		for (int k = 0; k < list.size(); k++) {
			if (list.get(k).valid == false && list.get(k).lastUse == 0) {
				if (arraysEqual(tmpHolder, list.get(k).digest)) { // Matching
																	// block
					list.get(k).lastUse = lstOfsRefresh;
					if (lstOfsRefresh > 0)
						list.get(k).valid = false;
					else
						list.get(k).valid = true;
					val = list.get(k).checksum;
					int blockNumberMatchedThisTime = 0;
					if(blockSize != bodySize){
						blockNumberMatchedThisTime = (int) ((offset + 1) / blockSize);
					} else{
						blockNumberMatchedThisTime = (int) ((offset + 1) / blockSize) - 1;
					}
					list.get(k).matchedChecksum = blockNumberMatchedThisTime;
					
					long off = (offset - bodySize + 1 );
					if(off < 0){
						off = 0;
					}
					list.get(k).totalLength = off;
					list.get(k).matchCount = bodySize;
					if (Logger2.isDebugEnabled("")) {
						Logger2.log(10000, EMPTY, StringDecoder.decode("") + val + StringDecoder.decode("") + blockNumberMatchedThisTime + StringDecoder.decode("") + off + StringDecoder.decode("") + bodySize);
					}
					cb.clear(); // Clear the list... no point creating too much
								// data

					return true;
				}
			}
		}
		return false;
	}

	private List<VersionedId> toBlockList(VersionedId blocks[]) {
		VersionedId mh;

		List<VersionedId> ret = new ArrayList<VersionedId>(blocks.length);
		for (int k = 0; k < blocks.length; k++) {
			mh = blocks[k];
			ret.add(mh);
		}
		return ret;
	}

	/**
	 * Write all bytes from source to destination till <code>len</code> number
	 * of bytes are written.
	 * 
	 * @param src
	 *            the randomly readable file to read bytes from
	 * @param dest
	 *            the destination that gets written to
	 * @param len
	 *            expected bytes to be written; -1 copies to the end of the file
	 * @return number of bytes written
	 * @throws IOException
	 *             on I/O exception
	 */
	private long copyFromFile(RandomAccessFile src, OutputStream dest, long len) throws IOException {
		byte[] buffer;
		int l, bufSize = 4096, len2 = 0;
		long bytesToRead;
		long totalBytesRead = 0;

		buffer = new byte[4096];
		if (len == -1) { // read to end
			while ((l = src.read(buffer)) != -1) {
				dest.write(buffer, 0, l);
				totalBytesRead += l;
			}

		} else { // read past the bytes specified
			while (true) {
				if (totalBytesRead + bufSize < len) {
					bytesToRead = bufSize;
					len2 = bufSize;
				} else {
					bytesToRead = (int) (len - totalBytesRead);
					len2 = (int) bytesToRead;
				}
				if (bytesToRead == 0)
					break;

				if (len2 < 0) {
					Logger2.log(30000, this, StringDecoder.decode("") + totalBytesRead + StringDecoder.decode("") + len2);
				}
				l = src.read(buffer, 0, len2);
				if (l == -1)
					return totalBytesRead;
				dest.write(buffer, 0, l);
				totalBytesRead += l;
			}
		}
		return totalBytesRead;
	}

	/**
	 * Write a single "element" or "block": its header followed by its data
	 * 
	 * @param f
	 *            the local file to read from
	 * @param out
	 *            stream to write to
	 * @param origC
	 *            block marker
	 * @param origBlockMarker
	 *            Index of the db/backup block it matched to
	 * @param type
	 *            type of the block
	 * @param bytesToRead
	 *            number of bytes from the source
	 * @param idxOut
	 *            optional stream receiving a readable index line
	 * @param curPatchBlock
	 *            number of the block within the patch
	 * @return header size plus the number of bytes requested
	 * @throws IOException
	 *             on I/O exception
	 */
	private long writeBlockHeader(RandomAccessFile f, OutputStream out, int origC, int origBlockMarker, int type, long bytesToRead, OutputStream idxOut, int curPatchBlock)
			throws IOException {
		long cnt = 0;
		int bufSize = 4096, len = 0, len2 = 0;
		byte buffer[] = new byte[4096];
		long bytesRead = 0;

		// Write the block marker
		out.write(ByteUtils.emptyBytesForInt(origC));
		cnt += Integer.SIZE / 8;

		// Copy the originating block marker
		out.write(ByteUtils.emptyBytesForInt(origBlockMarker));
		cnt += Integer.SIZE / 8;

		// Write type of block
		out.write(ByteUtils.emptyBytesForInt(type));
		cnt += Integer.SIZE / 8;

		// Write number of bytes read for this block
		out.write(ByteUtils.emptyBytesForLong(bytesToRead));
		cnt += Long.SIZE / 8;

		if (idxOut != null) {
			idxOut.write((StringDecoder.decode("") + (curPatchBlock + 1) + StringDecoder.decode("") + (origC + 1) + StringDecoder.decode("") + (origBlockMarker + 1) + StringDecoder.decode("")
					+ typeName(type) + StringDecoder.decode("") + bytesToRead + "\r\n").getBytes());
		}

		// Write content
		while (true) {
			if (bytesRead + bufSize < bytesToRead) {
				len = bufSize;
				len2 = bufSize;
			} else {
				len = (int) (bytesToRead - bytesRead);
				len2 = len;
			}
			if (len == 0)
				break;

			if (len2 < 0) {
				Logger2.log(30000, this, StringDecoder.decode("") + bytesRead + StringDecoder.decode("") + len2);
			}
			len = f.read(buffer, 0, len2);

			if (len == -1)
				break;
			out.write(buffer, 0, len);
			bytesRead += len;
		}

		if (bytesRead != bytesToRead) {
			Logger2.log(30000, this, StringDecoder.decode("") + bytesToRead + StringDecoder.decode("") + bytesRead);
		}
		cnt += bytesToRead;

		return cnt;
	}

	private boolean hasUnmatched(List<ChunkInfo> list) {
		for (int k = 0; k < list.size(); k++) {
			if (((ChunkInfo) list.get(k)).matchCount == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Map all chunks with unique checksum. All chunks with same checksum will
	 * be kept in a list.
	 * <p>
	 * A single identical checksum value can match multiple chunks and thus a
	 * list of chunks is used as value
	 * </p>
	 * 
	 * @param blocks
	 *            list of chunks
	 * @return map of chunks
	 */
	public Map<Integer, List<ChunkInfo>> indexBlocks(VersionedId[] blocks) {
		int size;

		size = blocks.length;
		if (size < 100)
			size = size;
		else
			size = (size * 90) / 100;
		Map<Integer, List<ChunkInfo>> map = new HashMap<Integer, List<ChunkInfo>>(size);

		for (int k = 0; k < blocks.length; k++) {
			List<ChunkInfo> list = map.get(new Integer(blocks[k].version));
			ChunkInfo ci = newBlock(blocks, k);
			if (list == null) {
				list = new ArrayList<ChunkInfo>(10);
				map.put(new Integer(blocks[k].version), list);
			}
			list.add(ci);
		}
		return map;
	}

	/**
	 * Read a four byte integer
	 * 
	 * @param inputStream
	 *            stream to read from
	 * @return the value read, or -2000 if the stream ended
	 * @throws IOException
	 *             on I/O exception
	 */
	public int readInt(InputStream inputStream) throws AppException, IOException {
		byte[] b = new byte[4];
		int len = 0;
		int i = 0;
		for (int k = 0; k < 4; k++, i++) {
			len = inputStream.read();
			if (len == -1) {
				// Callers treat -2000 as the end of the patch
				return -2000;
			}
			b[i] = (byte) len;
		}
		return ByteUtils.bytesToInt(b);
	}

	private void copyBlock(int blockSize, RandomAccessFile f, OutputStream out, int blockNumber) throws IOException {
		long len;

		len = (long) blockNumber * (long) blockSize;
		if (len < 0) {
			Logger2.log(30000, this, StringDecoder.decode("") + blockNumber + StringDecoder.decode("") + blockSize);
			return;
		}
		f.seek(len);
		copyFromFile(f, out, blockSize);
	}

	/**
	 * Apply single patch file
	 * 
	 * @param backupBlocks
	 *            blocks of the backup
	 * @param blockSize
	 *            block size
	 * @param patchFileIn
	 *            patch file to be applied
	 * @param backupFileIn
	 *            the referenced backup file
	 * @param out
	 *            output stream to write data to
	 * @param consumer
	 *            a consumer that gets called with the running record number
	 * @throws IOException
	 *             on I/O exception
	 * @throws AppException
	 *             on algorithm exception (i.e. expected data not available
	 *             within the patch file)
	 * @return total bytesRead during the patch
	 */
	public long applyPatch(VersionedId[] backupBlocks, int blockSize, InputStream patchFileIn, RandomAccessFile backupFileIn, OutputStream out, ByteConsumer consumer) throws IOException, AppException {
		int l; // Index of the originating block

		int pos = 1;
		int blocks;
		int blockNumber = 0;
		int type;
		long bytesRead = 0;

		blocks = 0;
		while (true) {
			if (consumer != null)
				consumer.accept(pos);
			pos++;
			blockNumber = readInt(patchFileIn); // block numbers
			if (blockNumber == -2000)
				break;
			l = readInt(patchFileIn);
			if (blockNumber == -2000)
				break;
			type = readInt(patchFileIn);
			if (blockNumber == -2000)
				break;
			long bytesToRead = readLong(patchFileIn);
			bytesRead += bytesToRead + Integer.SIZE / 8 * 3;

			Logger2.log(10000, EMPTY, StringDecoder.decode("") + blockNumber + StringDecoder.decode("") + l + StringDecoder.decode("") + type + StringDecoder.decode("") + bytesToRead);

			if (type == TYPE_COPY) {
				blocks++;
				continue;
			} else if (type == TYPE_NONE || type == TYPE_INSERT) {
				// Copy data as it is from the stream (patch)
				copyBytes(patchFileIn, out, bytesToRead);
				if (l >= 0) { // Copy from the original file
					copyBlock(blockSize, backupFileIn, out, l);
				}
				blocks++;
			} else if (type == TYPE_REMOVE) { // Copy the trailing data as it is
				copyBytes(patchFileIn, out, bytesToRead);
			}
		}
		out.flush();
		return bytesRead;
	}

	/**
	 * Count the number of blocks that match checksum
	 * 
	 * @param count
	 *            checksum value to query
	 * @return number of blocks matching checksum
	 */
	public int countBlocks(int count, Map<Integer, List<ChunkInfo>> localBlocks) {
		List<ChunkInfo> list;

		list = localBlocks.get(new Integer(count));
		if (list == null)
			return 0;
		return list.size();
	}

	private ChunkInfo newBlock(VersionedId[] blocks, int pos) {
		ChunkInfo ci;

		ci = new ChunkInfo();
		ci.checksum = pos;
		ci.digest = blocks[pos].guid;
		return ci;
	}

	private String typeName(int type) {
		if (type == TYPE_NONE)
			return StringDecoder.decode("");
		if (type == TYPE_INSERT)
			return StringDecoder.decode("");
		if (type == TYPE_REMOVE)
			return StringDecoder.decode("");
		if (type == TYPE_COPY)
			return StringDecoder.decode("");
		return EMPTY;
	}

	/**
	 * Write checksums (version) and hashcode (guid) computed for each block
	 * 
	 * @param backup
	 *            backup file
	 * @param blockSize
	 *            size of each block
	 * @return information computed for each block
	 * @throws IOException
	 */
	public VersionedId[] computeBlocks(File backup, int blockSize) throws IOException {
		return writeChecksums(new ByteArrayOutputStream(blockCount(backup.length(), blockSize) * 20), backup, blockSize);
	}

	public int chooseBlockSize(long extendedBlockSize, long size) {
		int blockSize;
		long max;

		max = extendedBlockSize > size ? extendedBlockSize : size;
		blockSize = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
		if (max < blockSize * 1000) {
			return 1000;
		}
		return (int) (max / blockSize);
	}

	/**
	 * Apply the given patch
	 * 
	 * @param localBlocks
	 *            information computed on local
	 * @param blockSize
	 *            block to scanned
	 * @param patchFile
	 *            the patch file
	 * @param backupFile
	 *            the backup file
	 * @param recoveryFile
	 *            recovery file will have same properties but may have different
	 *            content
	 * @throws IOException
	 *             on I/O failure
	 */
	public void patchFile(VersionedId[] localBlocks, int blockSize, File patchFile, File backupFile, File recoveryFile) throws IOException {

		FileInputStream fis;
		OutputStream out;
		BufferedOutputStream bos;
		RandomAccessFile backupFileIn;
		BufferedInputStream pin;
		long fileTime = 0;

		fis = new FileInputStream(patchFile);
		pin = new BufferedInputStream(fis);
		backupFileIn = new RandomAccessFile(backupFile, EMPTY);
		out = new FileOutputStream(recoveryFile);
		bos = new BufferedOutputStream(out);
		try {
			fileTime = readLong(pin);
			applyPatch(localBlocks, blockSize, pin, backupFileIn, bos, null);
		} catch (AppException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
		pin.close();
		bos.close();
		out.close();
		fis.close();

		backupFileIn.close();
		recoveryFile.setLastModified(fileTime);
	}

	private boolean checkSizeLimits(int numBlocksToFind, int patch, int blockSize, long oofieLastRead, File backup) {
		int ht;
		long h, sz;

		if (numBlocksToFind == 0) { // Nothing to look for: stop scanning
			return false;
		}
		sz = backup.length();
		if (sz < 104857600L) {
			return true;
		}

		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(EMPTY))
			return true;

		ht = (patch * 100) / numBlocksToFind;
		h = (oofieLastRead * 100) / backup.length();
		if (Logger2.isDebugEnabled(this)) {
			Logger2.log(10000, EMPTY, StringDecoder.decode("") + numBlocksToFind + StringDecoder.decode("") + patch + StringDecoder.decode("") + blockSize + StringDecoder.decode("") + oofieLastRead
					+ StringDecoder.decode("") + ht + StringDecoder.decode("") + h);
		}

		// Stop when too much of the file, or too many megabytes, were read since the last match
		int mbLimit = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
		int percentLimit = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
		if (h > (percentLimit) || oofieLastRead > (1048576L * mbLimit)) {
			Logger2.log(20000, this, StringDecoder.decode("") + percentLimit + StringDecoder.decode("") + mbLimit + StringDecoder.decode("") + StringDecoder.decode("") + backup.getName() + StringDecoder.decode("") + h + StringDecoder.decode("")
					+ oofieLastRead);

			return false;
		}
		if (ht > 95 && oofieLastRead > (1048576L * mbLimit)) {
			Logger2.log(20000, this, StringDecoder.decode("") + backup.getName());
			return false;
		}
		return true;
	}

	/**
	 * Write checksum of each block to the output stream
	 * 
	 * @param out
	 *            Stream to write to
	 * @param backup
	 *            File whose information is written
	 * @param blockSize
	 *            Block size
	 * @throws IOException
	 *             thrown if an I/O exception occurs
	 */
	public VersionedId[] writeChecksums(OutputStream out, File backup, int blockSize) throws IOException {
		VersionedId blocks[];
		int blockCount;

		out.write(ByteUtils.emptyBytesForInt(blockCount = blockCount(backup.length(), blockSize)));
		blocks = new VersionedId[blockCount];
		for (int k = 0; k < blocks.length; k++) {
			blocks[k] = new VersionedId();
		}

		long startTime = System.currentTimeMillis();

		InputStream in = new BufferedInputStream(new FileInputStream(backup));
		int len;
		int checksum;
		byte[] b = new byte[blockSize];
		RollingChecksum c = new RollingChecksum();
		int block;
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(StringDecoder.decode(""));
		} catch (NoSuchAlgorithmException e) {
			// Should not happen
			Logger2.log(30000, this, StringDecoder.decode(""));
			digest = null;
		}
		byte[] d;

		block = 0;
		try {
			while (true) {
				len = in.read(b);
				if (len == -1)
					break;

				// A short last block is checksummed and hashed over the bytes read only
				if (len < blockSize) {
					byte[] tmp = new byte[len];
					System.arraycopy(b, 0, tmp, 0, len);
					b = tmp;
				}

				c.reset();
				c.update(b, 0, (int) len);
				checksum = c.getChecksum();
				out.write(ByteUtils.emptyBytesForInt(checksum));

				blocks[block].version = checksum;
				digest.reset();
				digest.update(b);
				d = digest.digest();
				out.write(d);
				System.arraycopy(d, 0, blocks[block].guid, 0, 16);
				block++;
				if (len < blockSize) // Potential EOF
					break;
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			in.close();
		}

		if (Logger2.isDebugEnabled("")) {
			long end = System.currentTimeMillis();
			Logger2.log(10000, EMPTY, StringDecoder.decode("") + backup + StringDecoder.decode("") + (end - startTime));
		}
		return blocks;
	}

	private List<Integer> buildIndex(List<ChunkInfo> sl2) {
		List<Integer> idx;

		idx = new ArrayList<Integer>(sl2.size());
		for (int k = 0; k < sl2.size(); k++) {
			idx.add(new Integer(-1));
		}

		for (int k = 0; k < sl2.size(); k++) {
			int i1 = sl2.get(k).matchedChecksum;
			int val = sl2.get(k).checksum;

			if (sl2.get(k).matchedChecksum >= idx.size()) {
				int diff = sl2.get(k).matchedChecksum - idx.size() + 1;
				for (int j = 0; j < diff; j++) {
					if (idx.size() == sl2.get(k).matchedChecksum)
						idx.add(new Integer(sl2.get(k).checksum));
					else
						idx.add(new Integer(-1));
				}
				Logger2.log(10000, EMPTY, StringDecoder.decode("") + sl2.get(k).matchedChecksum + StringDecoder.decode("") + sl2.size());
			} else {
				if (sl2.get(k).matchedChecksum >= 0) {
					idx.set(sl2.get(k).matchedChecksum, new Integer(sl2.get(k).checksum));
				}

				if (i1 >= 0) {
					// Make sure this was not matched to a different block... if
					// it
					// was, then we have a problem
					if (idx.get(i1) != val) {
						Logger2.log(30000, this, StringDecoder.decode(""));
					}
				}
			}
		}

		return idx;
	}

	/**
	 * Read an eight byte long
	 * 
	 * @param inputStream
	 *            stream to read from
	 * @return the value read
	 * @throws AppException
	 *             if the stream ended
	 * @throws IOException
	 *             on I/O exception
	 */
	public long readLong(InputStream inputStream) throws AppException, IOException {
		byte[] b = new byte[8];
		int len = 0;
		int i = 0;
		for (int k = 0; k < 8; k++, i++) {
			len = inputStream.read();
			if (len == -1) {
				throw new AppException(StringDecoder.decode(""));
			}
			b[i] = (byte) len;
		}
		return ByteUtils.bytesToLong(b);
	}

	public void setProgressMonitor(ProgressListener progressRefresher) {
		progressMonitor = progressRefresher;
	}

	/**
	 * Write the blocks to the output stream; this method forms the core delta
	 * writing
	 * 
	 * @param backupLastModifiedTime
	 *            modification time written at the start of the patch
	 * @param sFile
	 *            the random access file from which the data is read
	 * @param out
	 *            stream to write information to
	 * @param blocks0
	 *            the computed blocks on the backup copy i.e. at the database
	 * @param sl3
	 *            the blocks that are matched at local
	 * @param blockSize
	 *            block size
	 * @param oofieLastMatchedBlock
	 *            length of the local file
	 * @param idxOut
	 *            optional stream receiving a readable index of the patch
	 * @throws IOException
	 *             on I/O failure
	 */
	public long writeDeltaBody(long backupLastModifiedTime, RandomAccessFile sFile, OutputStream out, Map<Integer, List<ChunkInfo>> blocks0, List<ChunkInfo> sl3, int blockSize, long oofieLastMatchedBlock, OutputStream idxOut) throws IOException {
		long totalBytesWritten = 0;
		List<Integer> idx = null;

		out.write(ByteUtils.emptyBytesForLong(backupLastModifiedTime));
		// Build the index which has one-to-one relationship
		idx = buildIndex(sl3);

		// Now write the contents of the index
		long nxt = 0, prev = 0;
		long off;

		for (int k = 0; k < idx.size(); k++) {
			int cndd = idx.get(k);
			if (cndd >= 0 ) {
				
				if (sl3.get(cndd).isConfirmed()) {
					off = sl3.get(cndd).lastUse;
					totalBytesWritten += writeBlockHeader(sFile, out, sl3.get(cndd).checksum, sl3.get(cndd).checksum, TYPE_INSERT, off, idxOut, k);
				} else if (sl3.get(cndd).valid) {
					if (sl3.get(cndd).matchedChecksum >= 0) {
						off = sl3.get(cndd).lastUse;
						totalBytesWritten += writeBlockHeader(sFile, out, sl3.get(cndd).checksum, cndd, TYPE_INSERT, off, idxOut, k);
					} else {
						Logger2.log(30000, this, StringDecoder.decode(""));
					}
				} else { // Copy from local
					sFile.seek(sl3.get(cndd).totalLength - sl3.get(cndd).lastUse);
					totalBytesWritten += writeBlockHeader(sFile, out, sl3.get(cndd).checksum, cndd, TYPE_INSERT, sl3.get(cndd).lastUse, idxOut, k);
				}
			}
		}

		// Write remaining section of the file -> in case local file was large
		if ((nxt = computeOffset(idx, sl3)) == -1) {
			nxt = 0;
		}

		if (nxt < oofieLastMatchedBlock) {
			prev = nxt;
			nxt = oofieLastMatchedBlock - nxt;
			sFile.seek(prev);
			totalBytesWritten += writeBlockHeader(sFile, out, sl3.size(), -1, TYPE_REMOVE, nxt, idxOut, idx.size());
		}
		return totalBytesWritten;
	}
}

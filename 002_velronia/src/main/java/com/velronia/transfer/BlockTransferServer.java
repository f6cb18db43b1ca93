/*
 * Answers UDP requests for a block-by-block file transfer, acting as receiver for incoming slots
 * and as sender for outgoing slots. Each datagram is parsed into a MessageFrame whose type selects
 * a handler, and any returned bytes go back to the sender. Transfer state lives in FileDownload
 * objects held by the SlotManager singleton and looked up by the frame's targetId. The receiver
 * side needs type 3 before types 2, 4 and 5, because it allocates the piece array they use. On the
 * sender side, type 8 records the datagram size that type 9 later reads.
 */
package com.velronia.transfer;

import com.velronia.util.ByteCodec;
import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.w.callbacks.SocketHandler;
import com.velronia.core.exceptions.CheckedWrapperException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlockTransferServer implements ShutdownHandler {
	final static String EMPTY_STRING = "";
	/**
	 * Flipped by toggleDebug; only gates the per-piece printout in storeBlock.
	 */
	boolean debugEnabled = false;
	/**
	 * Set by a type 1 message to the probe packet's length, capped at 65488, and later read by
	 * buildBitmap to size its reply. It is one per server instance, so the latest type 1 message
	 * from any sender wins.
	 */
	int blockSize;
	final static String EMPTY_KEY = "";
	private final static String EMPTY_VALUE = "";
	
	/**
	 * Looks up the incoming slot and, if it exists, touches it in SlotManager; an unknown targetId
	 * is only logged.
	 */
	private void dropSession(MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return;
		}
		SlotManager.getInstance().touchIncoming(mc.targetId);
	}
	
	@Override
	public SocketHandler getResponder() {
		return new HandlerFactory();
	}

	/**
	 * Stores one received piece into the incoming slot's array, indexed from the signed id in
	 * sourceId.
	 */
	private void storeBlock(DatagramPacket inbound, MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return;
		}
		
		// Reverses the sender's id encoding, which is index plus 32768 cast to short. For example,
		// a sourceId of -32768 gives pin 0 and -32767 gives pin 1. Ids outside the array that
		// initSession allocated are logged and dropped.
		int pin = 32768 + mc.sourceId;
		if (df.checksums == null || pin < 0 || pin >= df.checksums.length) {
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + pin);
			return;
		}
		df.checksums[pin] = mc.payload;
		
		if (debugEnabled) {
			System.out.println(unnamed.StringDecoder.decode("") + mc.payload.length + unnamed.StringDecoder.decode("") 
					+ inbound.getLength() + unnamed.StringDecoder.decode("") + inbound.getOffset() 
					+ unnamed.StringDecoder.decode("") + pin);			
		}
	}
	
	/**
	 * Returns 1 when the joined pieces match the expected digest, 2 when there is no slot or
	 * joining fails, and 3 on a mismatch.
	 */
	protected int verifyBlock(MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return 2;
		}
		
		try {
			// Collapses all pieces into one array before checking, so the per-piece layout is gone
			// afterward whatever the outcome.
			byte[] consol = ByteUtils.concatenate(df.checksums);
			df.checksums = new byte[1][];
			df.checksums[0] = consol;
		} catch (CheckedWrapperException ex) {
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
			return 2;
		}
			
		StreamCodec scoder = new StreamCodec();
		byte[] computed = scoder.toDigest(df.checksums[0]);
		// df.buffer holds the 16 bytes that initSession copied from the request. The two digests
		// are compared through Arrays.hashCode.
		if (Arrays.hashCode(df.buffer) == Arrays.hashCode(computed)) {
			PerfLog.logAt(10000, EMPTY_STRING, unnamed.StringDecoder.decode(""));
			
			// On a match, the single element is replaced by StreamCodec's encoding of the joined
			// data. This is the array that saveBlock later writes to disk.
			df.checksums[0] = new StreamCodec().encode(df.checksums[0]);
			df.checkChecksum();
			return 1;
		} else {
			// On a mismatch, the only element becomes null, so countMissing and listMissing then
			// report one missing entry.
			df.checksums[0] = null;
			
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode(""));
			return 3;
		}
	}
	
	/**
	 * Same as dropSession, but it touches the outgoing slot.
	 */
	private void deleteSession(MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getOutgoingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return;
		}
		
		SlotManager.getInstance().touchOutgoing(mc.targetId);
	}
	
	public void toggleDebug() {
		debugEnabled = !debugEnabled;
	}
	
	/**
	 * Expects a 12-byte payload: an 8-byte block number followed by a 4-byte datagram size. A
	 * different length is only logged, and parsing continues.
	 */
	private byte[] readBlock(MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getOutgoingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return null;
		}
		
		byte[] payload = mc.payload;
		if(payload.length != 0xC) {
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode(""));
		}
		
		long blockNumber = ByteCodec.bytesToLong(Arrays.copyOfRange(payload, 0, 8));
		int chunkSize =  ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 8, 0xC));
		System.out.println(unnamed.StringDecoder.decode("") + blockNumber + unnamed.StringDecoder.decode("")
				+ chunkSize);
		// Two bytes of each datagram carry the chunk id, so a size of 2 or less leaves no room for
		// data.
		if (chunkSize - 2 <= 0) {
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + chunkSize);
			return null;
		}

		try {
			byte[] chunk = df.loadChunk(blockNumber);
			byte[] checksum = DigestUtils.digestWithDefault(chunk);
			// The reply is a 4-byte chunk count followed by the block digest, which lets the
			// requester know how many chunks to expect and what to verify against.
			ChunkLayout map = new ChunkLayout(chunkSize - 2, chunk.length);
			byte[] nchnks = ByteCodec.intToBytes((int) map.chunkCount);

			return FileUtils2.concat(nchnks, checksum);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the expected digest that initSession stored for the incoming slot, or null when the
	 * slot is unknown.
	 */
	byte[] getHash(short blockNumber) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(blockNumber);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + blockNumber);
			return null;
		}
		return df.buffer;
	}
	
	/**
	 * Same as deleteSession: it touches the outgoing slot if one exists.
	 */
	private void closeSession(MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getOutgoingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return;
		}
		
		SlotManager.getInstance().touchOutgoing(mc.targetId);
	}
	
	/**
	 * Returns the stored bytes at index idx as a String, or a fixed text when the slot, the array
	 * or that entry is missing. An idx at or past the array length hits the length check and does
	 * not throw.
	 */
	public String getEntryText(int idx, short key) {		
		FileDownload df = SlotManager.getInstance().getIncomingSlot(key);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + key);
			return unnamed.StringDecoder.decode("") + key + unnamed.StringDecoder.decode("");
		}
		if (df.checksums == null) {
			return unnamed.StringDecoder.decode("");
		}
		if (df.checksums.length <= idx) {
			return unnamed.StringDecoder.decode("");
		}
		if (df.checksums[idx] == null) {
			return unnamed.StringDecoder.decode("");
		}
		return new String(df.checksums[idx]);
	}
	
	@Override
	public void handlePacket(DatagramSocket ds, DatagramPacket dp) throws IOException {
		byte[] response = dispatch(ds, dp);
		if (response == null) {
			return;
		}
		
		DatagramPacket resp = new DatagramPacket(response, response.length, dp.getAddress(), dp.getPort());
		ds.send(resp);
	}
	
	/**
	 * The payload carries an 8-byte piece count at offset 4 and a 16-byte expected digest at
	 * offset 12.
	 */
	void initSession(MessageFrame mc) {
		byte[] payload = mc.payload;
		FileDownload df = SlotManager.getInstance().getIncomingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return;
		}

		long declaredCount = ByteCodec.bytesToLong(Arrays.copyOfRange(payload, 4, 4 + 8));
		// Counts from 0 to 65536 inclusive are accepted. For example, a count of 100 allocates 100
		// null entries, one per expected piece.
		if (declaredCount < 0 || declaredCount > 65536) {
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + declaredCount);
			return;
		}
		int blockCount = (int) declaredCount;
		df.buffer = Arrays.copyOfRange(payload, 12, 12 + 16);
		df.checksums = new byte[blockCount][];
	}
	
	/**
	 * Resends only the chunks listed in the payload, which holds a sequence of 2-byte ids like the
	 * ones buildBitmap produces. Replies go out directly on the socket, and the method returns
	 * null.
	 */
	private byte[] sendRange(DatagramSocket ds, DatagramPacket dp, MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getOutgoingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return null;
		}
		
		List<Integer> blocks = new ArrayList<Integer>();
		byte[] payload = mc.payload;
		final int chunkSize = 2;
		int possition = 0;
		while (possition < payload.length) {
			byte[] chunk = Arrays.copyOfRange(payload, possition, possition + 2);
			
			short mandate = ByteCodec.bytesToShort(chunk);
			// Maps wire ids back to indexes. 32767 stands in for index 32768, and any other id
			// becomes 32768 plus the id, so -32768 becomes 0. An id of 0 adds nothing.
			if (mandate != 0) {
				if (mandate == (short) 32767) {
					blocks.add(32768);
				} else {
					blocks.add(32768 + mandate);
				}
			} else if (mandate == (short) 32767) {
				System.out.println(unnamed.StringDecoder.decode(""));
				blocks.add(0);
			}
			
			possition += chunkSize;
		}
		
		// bufferSize is set by sendBlocks, so this depends on a prior type 8 request for the same
		// slot.
		int slotSize = df.bufferSize;
		byte[] slot = df.currentChunk;
		int payloadSize = slotSize - chunkSize;
		
		int first = -1, last = -1;
		int count = 0;
		for (Integer key : blocks) {
			if (count == 0) {
				first = key;
			}
			if (count == (blocks.size() - 1)) {
				last = key;
			}
			// Re-encodes the index the same way sendBlocks does, so the receiver's storeBlock
			// decodes it the same way.
			short spin = (short) (key - 32768);
			if (key == 32768) {
				spin = (short) 32767;
			}
			
			byte[] prefix = ByteCodec.shortToBytes(spin);
			byte[] postfix = ByteUtils.copyRange(slot, key, payloadSize);
			byte[] response = FileUtils2.concat(prefix, postfix);

			DatagramPacket resp = new DatagramPacket(response, response.length, dp.getAddress(), dp.getPort());
			// The first send failure stops the loop, and the remaining listed chunks are not sent.
			try {
				ds.send(resp);
			} catch (IOException ex) {
				PerfLog.logAt(20000, this, unnamed.StringDecoder.decode("") +	ex.getMessage());
				break;
			}
			count++;
		}
		if (blocks.size() > 0) {
			float ratio = ((last - first) * 100) / blocks.size();
			System.out.println(unnamed.StringDecoder.decode("") + first + unnamed.StringDecoder.decode("") + last + unnamed.StringDecoder.decode("") + blocks.size() + unnamed.StringDecoder.decode("") 
					+ ratio + unnamed.StringDecoder.decode("") +	(last - first));
		}
		
		if (PerfLog.isDebugEnabled2(EMPTY_STRING)) {
			PerfLog.logAt(10000, EMPTY_STRING, unnamed.StringDecoder.decode("") + blocks.size());
		}
		return null;
	}
	
	/**
	 * Sends every chunk of the slot's current block as its own datagram: a 2-byte id followed by
	 * up to the size minus 2 bytes of data. The first 4 payload bytes give the datagram size,
	 * which is saved in bufferSize for later resends.
	 */
	private byte[] sendBlocks(DatagramSocket ds, DatagramPacket dp, MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getOutgoingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return null;
		}

		byte[] payload = mc.payload;
		int sizeDatagram = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 0, 4));
		df.bufferSize = sizeDatagram;
		
		byte[] chunk = df.currentChunk;
		int sizeChunk = sizeDatagram - 2;
		if (sizeChunk <= 0) {
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + sizeDatagram);
			return null;
		}
		ChunkLayout map = new ChunkLayout(sizeChunk, chunk.length);
		
		int index = 0;
		while (index < map.chunkCount) {
			// Index 0 becomes -32768, index 1 becomes -32767, and so on. Index 32768 would wrap to
			// 0, so it is sent as 32767 instead, and 0 never appears as an id.
			short blckno = (short) (index + 32768);
			if (blckno == 0) {
				blckno = (short) 32767;
			}
			
			byte[] chunkno = ByteCodec.shortToBytes(blckno);
			byte[] blockdata = ByteUtils.copyRange(chunk, index, sizeChunk);
			byte[] combined = FileUtils2.concat(chunkno, blockdata);
			// A short datagram is expected only for the final chunk, so a short one elsewhere is
			// logged.
			if (combined.length != sizeChunk + 2) {
				if (index != (map.chunkCount - 1)) {
					PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") +
							index + unnamed.StringDecoder.decode("") + combined.length + unnamed.StringDecoder.decode("") +
							map.chunkCount);
				}
			}
			
			DatagramPacket resp = new DatagramPacket(combined, combined.length, dp.getAddress(), dp.getPort());
			// A send failure ends the loop, and the receiver then has to ask for the missing
			// chunks through type 4 and type 9.
			try {
				ds.send(resp);
			} catch (IOException ex) {
				PerfLog.logAt(20000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
				break;
			}
			index++;
		}
				
		PerfLog.logAt(10000, EMPTY_STRING, unnamed.StringDecoder.decode("") + map.chunkCount);
		return null;
	}
	
	/**
	 * Writes the slot's first array element to the given file. After a successful verifyBlock,
	 * this element is the whole encoded block.
	 */
	public void saveBlock(File path, short key) {
		try {
			FileDownload df = SlotManager.getInstance().getIncomingSlot(key);
			if (df == null) {
				PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + key);
				return;
			}
			
			FileOutputStream fos = new FileOutputStream(path);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(df.checksums[0]);
			bos.close();
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + path.getAbsolutePath() 
					+ unnamed.StringDecoder.decode("") + ex.getMessage());
		}
	}

	/**
	 * Counts the null entries, which are the pieces not yet stored, and returns the count as text.
	 */
	public String countMissing(short key) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(key);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + key);
			return unnamed.StringDecoder.decode("") + key + unnamed.StringDecoder.decode("");
		}
		if (df.checksums == null) {
			return unnamed.StringDecoder.decode("");
		}

		int count = 0;
		for (byte[] chks : df.checksums) {
			if (chks == null) {
				count++;
			}
		}
		return unnamed.StringDecoder.decode("") + count;
	}
	
	/**
	 * Calls the slot's verifyLength, optionally logs the time elapsed since startTime, and touches
	 * the incoming slot. It returns 2 only when the slot is unknown.
	 */
	private int finishSession(MessageFrame mc) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(mc.targetId);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + mc.targetId);
			return 2;
		}
		
		df.verifyLength();
		
		if (PerfLog.isDebugEnabled2(EMPTY_STRING)) {
			PerfLog.logAt(10000, EMPTY_STRING, unnamed.StringDecoder.decode("") + df.relativePath 
					+ unnamed.StringDecoder.decode("") + unnamed.StringDecoder.decode("") 
					+ (System.currentTimeMillis() - df.startTime) + unnamed.StringDecoder.decode(""));
		}
		
		SlotManager.getInstance().touchIncoming(mc.targetId);
		return 1;
	}
	
	/**
	 * Builds the list of missing piece ids in the same signed 2-byte encoding the sender uses,
	 * starting at -32768 for index 0.
	 */
	protected byte[] buildBitmap(short key) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(key);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + key);
			return new ByteArrayOutputStream().toByteArray();
		}

		// Each id takes 2 bytes, so blockSize / 2 ids fill one reply. For example, a blockSize of
		// 1400 allows at most 700 ids per request, and the requester asks again for the rest.
		int count = blockSize / 2;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		short offset = -32768;
		int index = 0;

		for (byte[] chks : df.checksums) {
			if (chks == null) {
				try {
					// Index 32768 would wrap to id 0, so it is written as 32767, as sendBlocks
					// does.
					if (offset == 0) {
						baos.write(ByteCodec.shortToBytes((short) 32767));
					} else {
						baos.write(ByteCodec.shortToBytes(offset));
					}
					index++;
				} catch (IOException ex) {
					PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
				}				
			}
			if (index >= count) {
				break;
			}
			offset++;
		}
		
		if (PerfLog.isDebugEnabled2(EMPTY_STRING)) {
			PerfLog.logAt(10000, EMPTY_STRING, unnamed.StringDecoder.decode("") + key + unnamed.StringDecoder.decode("") + index);	
		}
		return baos.toByteArray();
	}
	
	/**
	 * Returns the indexes of the missing pieces as text, or a fixed text when none are missing.
	 */
	public String listMissing(short key) {
		FileDownload df = SlotManager.getInstance().getIncomingSlot(key);
		if (df == null) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + key);
			return unnamed.StringDecoder.decode("") + key + unnamed.StringDecoder.decode("");
		}
		if (df.checksums == null) {
			return unnamed.StringDecoder.decode("");
		}

		int index = 0;
		StringBuffer sbuf = new StringBuffer();
		for (byte[] chks : df.checksums) {
			if (chks == null) {
				sbuf.append(index + unnamed.StringDecoder.decode(""));
			}
			index++;
		}
		if (sbuf.length() == 0) {
			return unnamed.StringDecoder.decode("");
		}
		return sbuf.toString();
	}
	
	/**
	 * Parses the datagram and runs the handler for its type. The byte array returned is sent back
	 * as the reply, and null means no reply.
	 */
	byte[] dispatch(DatagramSocket responseSock, DatagramPacket inbound) {
		try {
			byte[] actual = inbound.getData();
			int offset = inbound.getOffset();
			int size = inbound.getLength();
			byte[] preamble = Arrays.copyOfRange(actual, offset, size);
			MessageFrame mc = new MessageFrame(preamble);
			
			if (mc.type == 1) {
				// Replies with the probe's own length as decimal text, capped at 65488. For
				// example, a probe of 1400 bytes gets the reply "1400".
				if (preamble.length >= 65488) {
					blockSize = 65488; 
				} else {
					blockSize = preamble.length;
				}
				String sSize = EMPTY_STRING + blockSize;
				
				if (PerfLog.isDebugEnabled2(EMPTY_STRING)) {
					PerfLog.logAt(10000, EMPTY_STRING, unnamed.StringDecoder.decode("") + sSize + unnamed.StringDecoder.decode("") + inbound.getAddress().getHostAddress());
				}
				return sSize.getBytes(StandardCharsets.UTF_8);
			}
			
			// prepare the incoming transfer
			if (mc.type == 3) {
				initSession(mc);
				return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
			}
			
			// get the count of chunks in a block, plus its checksum
			if (mc.type == 7) {
				byte[] response = readBlock(mc);
				return response;
			}
			
			// get a list of blocks that are missing at destination
			if (mc.type == 4) {
				return buildBitmap(mc.targetId);
			}
			
			// verify checksum at destination
			if (mc.type == 5) {
				int status = verifyBlock(mc);
				if (status == 1) {
					return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
				} else {
					return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
				}
			}

			// verify file length and finish the incoming transfer
			if (mc.type == 6) {
				int status = finishSession(mc);
				if (status == 1) {
					return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
				} else {
					return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
				}
			}

			// store this block in memory on destination machine
			if (mc.type == 2) {
				// Pieces are stored with no acknowledgement; the receiver finds gaps later through
				// type 4.
				storeBlock(inbound, mc);
				return null;
			}
			
			// send every chunk of the current block
			if (mc.type == 8) {
				return sendBlocks(responseSock, inbound, mc);
			}
			
			// send the chunks listed in the packet
			if (mc.type == 9) {
				return sendRange(responseSock, inbound, mc);
			}
			
			// close the session
			if (mc.type == 10) {
				deleteSession(mc);
				return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
			}			
			
			// close the session
			if (mc.type == 11) {
				dropSession(mc);
				return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
			}
			
			// close the session
			if (mc.type == 12) {
				closeSession(mc);
				return EMPTY_STRING.getBytes(StandardCharsets.UTF_8);
			}
			
			return null;
		} catch (CheckedWrapperException ex) {
			PerfLog.logAt(20000, this, unnamed.StringDecoder.decode("") + inbound.getAddress());
			return null;
		}
	}
}

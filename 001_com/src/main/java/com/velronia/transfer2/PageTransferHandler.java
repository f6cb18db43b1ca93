package com.velronia.transfer2;

import com.velronia.errors.ConfigException;
import com.velronia.util.ByteUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
import com.velronia.core.log.Logger2;
import unnamed.TextDecoder;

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

public class PageTransferHandler implements UdpHandler
{
	int blockSize;

	private static final String EMPTY_TEXT = "";
	boolean verbose = false;
	static final String EMPTY_KEY = "";
	static final String EMPTY_TAG = "";

	private byte[] sendDeltaPages(DatagramSocket socket, DatagramPacket udp, Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getDiskEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return null;
		}

		List < Integer > list = new ArrayList < Integer > ();
		byte[] payload = packet.payload;
		for (int i = 0; i < payload.length; i += 2)
		{
			byte[] b = Arrays.copyOfRange(payload, i, i + 2);
			short ss = ByteUtils.bytesToShort(b);
			if (ss != 0)
			{
				if (ss == Short.MAX_VALUE)
				{
					list.add(32768);
				}
				else
				{
					list.add(ss + 32768);
				}
			}
			else
			{
				if (ss == Short.MAX_VALUE)
				{
					System.out.println(TextDecoder.decode(""));
					list.add(0);
				}
			}
		}

		int blockSize = entry.reserved - 2;
		byte[] data = entry.data;
		int first = -1;
		int last = -1;
		int i;
		for (i = 0; i < list.size(); i++)
		{
			int num = list.get(i);

			if (i == 0)
			{
				first = num;
			}

			if ((i == list.size() - 1))
			{
				last = num;
			}

			short s = (short) (num - Short.MIN_VALUE);
			if (num == 32768)
			{
				s = Short.MAX_VALUE;
			}

			byte[] start = ByteUtils.shortToBytes(s);
			byte[] slice = ChunkUtil.slice(data, num, blockSize);
			byte[] merged7 = FileUtils2.merge(start, slice);
			DatagramPacket sendPacket = new DatagramPacket(merged7, merged7.length, udp.getAddress(), udp.getPort());

			try
			{
				socket.send(sendPacket);
			}
			catch (IOException e)
			{
				Logger2.log(20000, this, TextDecoder.decode("") + e.getMessage());
				break;
			}
		}

		if (list.size() > 0)
		{
			
			float percentage = (last - first) * 100 / list.size();
			System.out.println(TextDecoder.decode("") + first + TextDecoder.decode("") + last + TextDecoder.decode("") + list.size() + TextDecoder.decode("") + percentage + TextDecoder.decode("") + (last - first));
		}

		if (Logger2.isEnabled(EMPTY_TEXT))
		{
			Logger2.log(10000, EMPTY_TEXT, TextDecoder.decode("") + list.size());
		}

		return null;
	}

	public String listMissingPages(short index)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(index);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + index);
			return TextDecoder.decode("") + index + TextDecoder.decode("");
		}

		if (entry.contents == null)
		{
			return TextDecoder.decode("");
		}

		StringBuffer sb = new StringBuffer();
		int count = 0;
		for (byte[] chunk : entry.contents)
		{
			if (chunk == null)
			{
				sb.append(count).append(TextDecoder.decode(""));
			}

			count++;
		}

		if (sb.length() == 0)
		{
			return TextDecoder.decode("");
		}

		return sb.toString();
	}

	public String countMissingPages(short index)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(index);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + index);
			return TextDecoder.decode("") + index + TextDecoder.decode("");
		}

		if (entry.contents == null)
		{
			return TextDecoder.decode("");
		}

		int count = 0;
		for (byte[] chunk : entry.contents)
		{
			if (chunk == null)
			{
				count++;
			}
		}

		return TextDecoder.decode("") + count;
	}

	public void saveEntryToFile(File newFile, short index)
	{
		try
		{
			CacheEntry entry = PageCache.getInstance().getMemoryEntry(index);
			if (entry == null)
			{
				Logger2.log(40000, this, TextDecoder.decode("") + index);
				return;
			}

			FileOutputStream fileInputStream = new FileOutputStream(newFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileInputStream);
			bufferedOutputStream.write(entry.contents[0]);
			bufferedOutputStream.close();
		}
		catch (IOException e)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + newFile.getAbsolutePath() + TextDecoder.decode("") + e.getMessage());
		}
	}

	private byte[] sendPages(DatagramSocket socket, DatagramPacket udp, Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getDiskEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return null;
		}

		int myBlockSize = ByteUtils.bytesToInt(Arrays.copyOfRange(packet.payload, 0, 4));
		entry.reserved = myBlockSize;
		byte[] data = entry.data;

		PageSplit split = new PageSplit(myBlockSize - 2, data.length); // blockSize - 2
																															// leaves 2 bytes for
																															// index
		int i = 0;
		for (; i < split.pageCount; i++)
		{
			short ss = (short) (i - Short.MIN_VALUE);
			if (ss == 0)
			{
				ss = Short.MAX_VALUE;
			}

			byte[] start = ByteUtils.shortToBytes(ss);
			byte[] chunk = FileUtils2.merge(start, ChunkUtil.slice(data, i, myBlockSize - 2));
			if (chunk.length != myBlockSize && i != split.pageCount - 1)
			{
				Logger2.log(30000, this, TextDecoder.decode("") + i + TextDecoder.decode("") + chunk.length + TextDecoder.decode("") + split.pageCount);
			}
			
			DatagramPacket sendPacket = new DatagramPacket(chunk, chunk.length, udp.getAddress(), udp.getPort());

			try
			{
				socket.send(sendPacket);
			}
			catch (IOException e)
			{
				Logger2.log(20000, this, TextDecoder.decode("") + e.getMessage());
				break;
			}
		}

		Logger2.log(10000, EMPTY_TEXT, TextDecoder.decode("") + split.pageCount);
		return null;
	}

	private void removeEntry(Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getDiskEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return;
		}

		PageCache.getInstance().touchDisk(packet.flags);
	}

	/**
	 * @return array of size 16 or null
	 */
	byte[] getChecksum(short index)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(index);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + index);
			return null;
		}

		return entry.rawData;
	}

	protected byte[] buildPageIndex(short index)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(index);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + index);
			return (new ByteArrayOutputStream()).toByteArray();
		}

		/**
		 * Only as many page numbers as fit into one packet, two bytes each.
		 */
		int blockSize = (int) (this.blockSize / 2);

		int count = 0;
		int i = 0;
		short ii = Short.MIN_VALUE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (byte[] chunk : entry.contents)
		{
			if (chunk == null)
			{
				try
				{
					if (ii == 0)
					{
						baos.write(ByteUtils.shortToBytes(Short.MAX_VALUE));
					}
					else
					{
						baos.write(ByteUtils.shortToBytes(ii));
					}
					i++;
				}
				catch (IOException e)
				{
					Logger2.log(40000, this, TextDecoder.decode("") + e.getMessage());
				}
			}

			if (i >= blockSize)
			{
				break;
			}

			count++;
			ii++;
		}

		if (Logger2.isEnabled(EMPTY_TEXT))
		{
			Logger2.log(10000, EMPTY_TEXT, TextDecoder.decode("") + index + TextDecoder.decode("") + i);
		}
		return baos.toByteArray();
	}

	/**
	 * Returns the text of a page. Never returns null.
	 */
	public String getPageText(int pageNumber, short index)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(index);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + index);
			return TextDecoder.decode("") + index + TextDecoder.decode("");
		}

		if (entry.contents == null)
		{
			return TextDecoder.decode("");
		}

		if (entry.contents.length <= pageNumber)
		{
			return TextDecoder.decode("");
		}

		byte[] chunk = entry.contents[pageNumber];

		if (chunk == null)
		{
			return TextDecoder.decode("");
		}

		return new String(chunk);
	}

	@Override
	public SocketHandlerFactory createResponse()
	{
		return new SocketHandlerFactory();
	}

	private byte[] fetchCompressedEntry(Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getDiskEntry(packet.flags);

		byte[] payload = packet.payload;
		if (payload.length != 12)
		{
			Logger2.log(30000, this, TextDecoder.decode(""));
		}

		long trueSize = ByteUtils.bytesToLong(Arrays.copyOfRange(payload, 0, 8));
		int myBlockSize = ByteUtils.bytesToInt(Arrays.copyOfRange(payload, 8, 12));
		System.out.println(TextDecoder.decode("") + trueSize + TextDecoder.decode("") + myBlockSize);
		try
		{
			byte[] data = entry.loadData(trueSize);
			byte[] bytes = HashUtil.digest2(data);
			PageSplit split = new PageSplit(myBlockSize - 2, data.length);
			byte[] list = ByteUtils.emptyBytesForInt((int) split.pageCount);
			bytes = FileUtils2.merge(list, bytes);
			return bytes;
		}
		catch (IOException e)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + e.getMessage());
		}

		return null;
	}

	private void releaseEntry(Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return;
		}

		PageCache.getInstance().touchMemory(packet.flags);
	}

	/**
	 * @return bytes to send back, or null if there is no reply
	 */
	byte[] dispatch(DatagramSocket socket, DatagramPacket udp)
	{
		try
		{
			int offset = udp.getOffset();
			int size = udp.getLength();

			byte[] data = udp.getData();
			data = Arrays.copyOfRange(data, offset, size);
			Packet packet = new Packet(data);

			if (packet.type == 1)
			{
				if (data.length >= 65488)
				{
					this.blockSize = 65488;
				}
				else
				{
					this.blockSize = data.length;
				}

				String str = this.blockSize + EMPTY_TEXT;
				if (Logger2.isEnabled(EMPTY_TEXT))
				{
					Logger2.log(10000, EMPTY_TEXT, TextDecoder.decode("") + str + TextDecoder.decode("") + udp.getAddress().getHostAddress());
				}

				return str.getBytes(StandardCharsets.UTF_8);
			}

			if (packet.type == 3)
			{
				initEntry(packet);
				return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
			}

			if (packet.type == 7)
			{
				return fetchCompressedEntry(packet);
			}

			if (packet.type == 4)
			{
				return buildPageIndex(packet.flags);
			}
			else if (packet.type == 5)
			{
				int complete = verifyEntry(packet);
				if (complete == 1)
				{
					return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
				}
				else
				{
					return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
				}
			}
			else if (packet.type == 6)
			{
				int complete = completeEntry(packet);
				if (complete == 1)
				{
					return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
				}
				else
				{
					return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
				}
			}
			else if (packet.type == 2)
			{
				storePage(udp, packet);
				return null;
			}
			else if (packet.type == 8)
			{
				return sendPages(socket, udp, packet);
			}
			else if (packet.type == 9)
			{
				return sendDeltaPages(socket, udp, packet);
			}
			else if (packet.type == 10)
			{
				removeEntry(packet);
				return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
			}
			else if (packet.type == 11)
			{
				releaseEntry(packet);
				return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
			}
			else if (packet.type == 12)
			{
				dropEntry(packet);
				return EMPTY_TAG.getBytes(StandardCharsets.UTF_8);
			}

			return null;
		}
		catch (ConfigException e)
		{
			Logger2.log(20000, this, TextDecoder.decode("") + udp.getAddress());
		}

		return null;
	}

	void initEntry(Packet packet)
	{
		byte[] data = packet.payload;

		CacheEntry entry = PageCache.getInstance().getMemoryEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return;
		}

		byte[] pageCountBytes = Arrays.copyOfRange(data, 4, 12);
		long pageCountValue = ByteUtils.bytesToLong(pageCountBytes);
		// page numbers travel as shorts offset by 32768, so at most 65536 pages can be addressed
		if (pageCountValue < 0 || pageCountValue > 65536)
		{
			Logger2.log(30000, this, TextDecoder.decode("") + pageCountValue);
			return;
		}

		int pageCount = (int) pageCountValue;
		entry.rawData = Arrays.copyOfRange(data, 12, 28);
		entry.contents = new byte[pageCount][];
	}

	private void dropEntry(Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getDiskEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return;
		}

		PageCache.getInstance().touchDisk(packet.flags);

	}

	public void toggleVerbose()
	{
		verbose = !verbose;
	}

	/**
	 * Joins the received pages into a single array and compares its hash with the
	 * stored checksum. On a match the joined data is replaced by its decoded form
	 * and written to the cache.
	 * @return 1 when complete, 2 on error, 3 on a checksum mismatch
	 */
	protected int verifyEntry(Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return 2;
		}

		try
		{
			byte[] arr = ChunkUtil.concat(entry.contents);
			entry.contents = new byte[1][];
			entry.contents[0] = arr;
		}
		catch (ConfigException e)
		{
			Logger2.log(30000, this, TextDecoder.decode("") + e.getMessage());
			return 2;
		}

		byte[] compressedBytes = new StreamCodec().compressBytes(entry.contents[0]);
		int hashOfStoredData = Arrays.hashCode(entry.rawData);
		int hashOfCurrentData = Arrays.hashCode(compressedBytes);

		if (hashOfStoredData == hashOfCurrentData)
		{
			Logger2.log(10000, EMPTY_TEXT, TextDecoder.decode(""));
			entry.contents[0] = new StreamCodec().decryptBytes(entry.contents[0]);
			entry.writeToCache();

			return 1;
		}
		else
		{
			entry.contents[0] = null;
			Logger2.log(30000, this, TextDecoder.decode(""));

			return 3;
		}
	}

	private int completeEntry(Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return 2;
		}

		entry.checkFile();

		if (Logger2.isEnabled(EMPTY_TEXT))
		{
			Logger2.log(10000, EMPTY_TEXT, TextDecoder.decode("") + entry.name + TextDecoder.decode("") + TextDecoder.decode("") + (System.currentTimeMillis() - entry.createdAt) + TextDecoder.decode(""));
		}
		PageCache.getInstance().touchMemory(packet.flags);

		return 1;
	}

	@Override
	public void handlePacket(DatagramSocket socket, DatagramPacket udp) throws IOException
	{
		byte[] arr = dispatch(socket, udp);
		if (arr == null)
		{
			return;
		}

		DatagramPacket p = new DatagramPacket(arr, arr.length, udp.getAddress(), udp.getPort());
		socket.send(p);
	}

	private void storePage(DatagramPacket udp, Packet packet)
	{
		CacheEntry entry = PageCache.getInstance().getMemoryEntry(packet.flags);
		if (entry == null)
		{
			Logger2.log(40000, this, TextDecoder.decode("") + packet.flags);
			return;
		}

		int index = packet.sequence + 32768;
		if (entry.contents == null || index < 0 || index >= entry.contents.length)
		{
			Logger2.log(30000, this, TextDecoder.decode("") + index);
			return;
		}

		entry.contents[index] = packet.payload;

		if (verbose)
		{
			System.out.println(TextDecoder.decode("") + packet.payload.length + TextDecoder.decode("") + udp.getLength() + TextDecoder.decode("") + udp.getOffset() + TextDecoder.decode("") + index);
		}
	}

}

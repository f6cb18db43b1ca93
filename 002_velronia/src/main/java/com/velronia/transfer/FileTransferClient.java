/*
 * Moves whole files between this host and a remote server, using a UDP block protocol with a gzip
 * TCP stream as fallback. A UDP download asks for the file's status and probes a datagram block
 * size. It then fetches the file in 10 or 20 MiB chunks; each chunk arrives as numbered blocks,
 * missing ones are asked for again, and the chunk is checked against a 16-byte digest before it is
 * written. A UDP upload sends each chunk as a header plus blocks, then polls the server for
 * missing block ids and resends those. A status of -2 or a 5003 loss error sends the public entry
 * points to TCP. The probed blockSize is shared state: most UDP helpers size buffers and payloads
 * from it, so it must be set before they run.
 */
package com.velronia.transfer;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.ByteCodec;
import com.velronia.util.FileUtils2;
import com.velronia.util.UdpClient;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Keeps one server address and the probed block size across calls, so successive transfers on one
 * instance reuse blockSize and its other mutable settings.
 */
public class FileTransferClient
{
    static final String SEPARATOR = "";
    /**
     * Same value as the probe payload size that probeBlockSize declares as its own local.
     */
    static final int MAX_PROBE_SIZE = 65488;
    protected String serverHost;
    /**
     * Percentage of missing blocks above which a UDP transfer is abandoned with code 5003. The
     * constructor reads it from a system property, with 70 as the fallback.
     */
    protected int lossThreshold;
    protected int serverPort;
    /**
     * Also sent to the server in the TCP request headers and decides whether file data passes
     * through the stream codec wrappers.
     */
    protected boolean compressed;
    /**
     * Datagram size agreed with the server. -1 means not yet probed, and download and downloadData
     * probe when they see it. A value below 255 makes both refuse UDP.
     */
    protected int blockSize = -1;
    /**
     * Upper bound on the resend rounds fetchBlocks runs for each chunk after the first burst.
     */
    protected short maxRounds = 300;
    /**
     * Milliseconds sendBlock sleeps after every pacingInterval blocks; 0 turns pacing off.
     */
    protected int packetDelayMs = 0;
    
    /**
     * Sends one oversized datagram and takes the server's text reply as the block size, storing it
     * in blockSize and returning it. A receive that waits longer than two seconds throws
     * SocketTimeoutException, which probeBlockSizeWithRetry counts as one failed try.
     */
    int probeBlockSize (final String address, final int port) throws IOException
    {
        final DatagramSocket datagramSocket = new DatagramSocket();
        final int major = 65488;
        datagramSocket.setSoTimeout(2000);
        // Maximum-size probe datagram; the reply holds the block size to use
        final byte[] array = new byte[major];
        // Fills every payload byte with one repeated value; the last byte is then given a
        // different value.
        for (int i = 0, j = 0; j < major; j = (++i))
        {
            array[i] = 65;
        }
        array[major - 1] = 66;
        // The probe travels in an opcode 1 frame.
        final MessageFrame messageFrame = new MessageFrame((byte)1);
        final byte[] attachHeader = messageFrame.attachHeader(array);
        final InetAddress allByName = InetAddress.getByName(address);
        final DatagramPacket packet = new DatagramPacket(attachHeader, attachHeader.length, allByName, port);
        packet.setData(attachHeader);
        datagramSocket.send(packet);
        final byte[] buf = new byte[256];
        datagramSocket.receive(new DatagramPacket(buf, buf.length));
        datagramSocket.close();
        // The whole 256-byte buffer is decoded, so trim() is needed to strip the trailing zero
        // bytes a short reply leaves behind before parsing.
        final String s = new String(buf, StandardCharsets.UTF_8);
        try
        {
            this.blockSize = Integer.parseInt(s.trim());
        }
        catch (NumberFormatException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
            // An unparsable reply falls back to 256, which clears the 255 minimum that download
            // and downloadData enforce.
            this.blockSize = 256;
        }
        PerfLog.logAt(20000, this, StringDecoder.decode("") + this.blockSize);
        return this.blockSize;
    }
    
    /**
     * Sends the chunk position and the 4-byte blockSize as an opcode 7 request; fetchBlocks passes
     * its chunk index as startPos. The reply's first 4 bytes are returned, and fetchBlocks uses
     * them as the number of blocks in the chunk. The next 16 bytes go into fileDownload.buffer as
     * the digest the reassembled chunk must match. -1 means the reply was too short to hold both.
     */
    private int requestChecksum (final DatagramSocket socket, final InetAddress serverAddr, final short cookie, final FileDownload fileDownload, final long startPos) throws IOException
    {
        final byte[] concatBytes = FileUtils2.concatBytes(ByteCodec.longToBytes(startPos), ByteCodec.intToBytes(this.blockSize));
        final byte[] sendRequest = this.sendRequest(socket, serverAddr, concatBytes, (byte)7, cookie);
        if (sendRequest.length < 20)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + sendRequest.length);
            return -1;
        }
        // 20 bytes are needed: 4 for the block count and 16 for the digest.
        final int bytesToInt = ByteCodec.bytesToInt(Arrays.copyOfRange(sendRequest, 0, 4));
        fileDownload.buffer = Arrays.copyOfRange(sendRequest, 4, 20);
        return bytesToInt;
    }
    
    /**
     * Downloads one chunk over UDP and returns its bytes. It returns null when the count request
     * fails, when isRunning() is already true, when the digest differs or when the codec throws.
     * It reads the block count, takes a first burst into one slot per block, then repeatedly lists
     * the empty slots and asks only for those, up to maxRounds times. Only chunk 0 is checked
     * against lossThreshold; its TransferException 5003 makes download switch to TCP.
     */
    private byte[] fetchBlocks (final TransferCallback callback, final short transferId, final int chunkSize, final long chunkIndex, final int attempt) throws IOException, TransferException
    {
        final DatagramSocket datagramSocket = new DatagramSocket();
        datagramSocket.setSoTimeout(5000);
        final InetAddress allByName = InetAddress.getByName(this.serverHost);
        final FileDownload fileDownload = new FileDownload();
        final int checksum = this.requestChecksum(datagramSocket, allByName, transferId, fileDownload, chunkIndex);
        if (checksum < 0)
        {
            PerfLog.logAt(30000, this, StringDecoder.decode(""));
            return null;
        }
        // When isRunning() is true before the first burst, null comes back without any block
        // traffic, and downloadToFile then returns without an error.
        if (callback.isRunning())
        {
            return null;
        }
        // One slot per block, indexed from 0 to count - 1; a slot that is still null has not
        // arrived yet.
        final byte[][] array = new byte[checksum][];
        this.receiveBlocks(datagramSocket, allByName, transferId, checksum, array, null);
        for (int i = 0; i < this.maxRounds; ++i)
        {
            if (callback.isRunning())
            {
                break;
            }
            // The list holds 2-byte ids, so its byte length is twice the number of missing blocks
            // it names.
            final byte[] collectMissingBlocks = this.collectMissingBlocks(array, this.getPayloadSize(), i);
            if (collectMissingBlocks == null || collectMissingBlocks.length <= 0)
            {
                break;
            }
            // Example: 1000 blocks and 1600 bytes of ids mean 800 missing, and 800 * 100 / 1000 =
            // 80 percent, above the default of 70. collectMissingBlocks caps the list at
            // payloadSize / 2 + 1 ids, which bounds the percentage this can report.
            final int lossPercent = collectMissingBlocks.length / 2 * 100 / checksum;
            if (chunkIndex == 0L && lossPercent > this.lossThreshold)
            {
                PerfLog.logAt(20000, this, StringDecoder.decode("") + (i + 1) + StringDecoder.decode("") + collectMissingBlocks.length + StringDecoder.decode("") + lossPercent + StringDecoder.decode("") + StringDecoder.decode("") + this.getPayloadSize());
                throw new TransferException(StringDecoder.decode("") + lossPercent, 5003);
            }
            this.receiveBlocks(datagramSocket, allByName, transferId, checksum, array, collectMissingBlocks);
            callback.reset();
            // On the last allowed round a console line is printed; the loop then ends, and the
            // digest check below decides the result.
            if (i == this.maxRounds - 1)
            {
                System.out.println(StringDecoder.decode(""));
            }
        }
        try
        {
            // Joins the slots in index order and digests the result; unless it equals the 16 bytes
            // from requestChecksum, null is returned.
            final byte[] concatenate = ByteUtils.concatenate(array);
            final byte[] toDigest = new StreamCodec().toDigest(concatenate);
            if (!Arrays.equals(fileDownload.buffer, toDigest))
            {
                PerfLog.logAt(40000, this, StringDecoder.decode(""));
                return null;
            }
            return concatenate;
        }
        catch (CheckedWrapperException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
            return null;
        }
        finally
        {
            // Closes the socket on every exit from the try, including the digest-mismatch and
            // codec-exception returns.
            datagramSocket.close();
        }
    }
    
    /**
     * Sends one request for blocks and stores whatever arrives until the stream goes quiet,
     * returning how many packets were stored. With attachHeader null it asks for the whole chunk
     * (opcode 8, body = blockSize). Otherwise attachHeader carries 2-byte missing ids, and opcode
     * 9 asks for only those. Each incoming packet is a 2-byte block id followed by payload, and
     * the payload is copied into array at that id's index.
     */
    private int receiveBlocks (final DatagramSocket datagramSocket, final InetAddress inetAddress, final short transferId, final int blockCount, final byte[][] array, byte[] attachHeader) throws IOException
    {
        // Drops datagrams still queued from earlier requests so they are not taken as blocks of
        // this burst.
        this.drainSocket(datagramSocket);
        FileUtils2.sleep(50);
        final int soTimeout = datagramSocket.getSoTimeout();
        // The first block may take up to two seconds to arrive; after that the timeout drops to
        // 100 ms, so a 100 ms silence ends the loop through SocketTimeoutException.
        datagramSocket.setSoTimeout(2000);
        final byte opcode = (byte)((attachHeader == null) ? 8 : 9);
        final MessageFrame messageFrame = new MessageFrame(opcode, (short)1, transferId);
        if (attachHeader == null)
        {
            attachHeader = messageFrame.attachHeader(ByteCodec.intToBytes(this.blockSize));
        }
        else
        {
            attachHeader = messageFrame.attachHeader(attachHeader);
        }
        final DatagramPacket packet = new DatagramPacket(attachHeader, attachHeader.length, inetAddress, this.serverPort);
        packet.setData(attachHeader);
        datagramSocket.send(packet);
        boolean loggedOutOfRange = false;
        int packetCount = 0;
        int storedCount = 0;
        int firstPacket = 1;
        try
        {
            while (true)
            {
                // A fresh blockSize buffer for each receive; getLength below limits the copy to
                // the bytes actually received.
                final byte[] array2 = new byte[this.blockSize];
                final DatagramPacket datagramPacket = new DatagramPacket(array2, array2.length);
                datagramSocket.receive(datagramPacket);
                final byte[] data = datagramPacket.getData();
                if (firstPacket != 0)
                {
                    datagramSocket.setSoTimeout(100);
                    firstPacket = 0;
                }
                final short blockId = ByteCodec.bytesToShort(Arrays.copyOfRange(data, 0, 2));
                // Packets with a zero id field are ignored and not counted in packetCount.
                if (blockId == 0)
                {
                    continue;
                }
                // Block ids are offset by -32768; 32767 stands in for index 32768
                int index;
                if (blockId == 32767)
                {
                    index = 32768;
                }
                else
                {
                    // Example: id -32768 gives index 0, id -1 gives 32767, and id 5 gives 32773.
                    index = blockId + 32768;
                }
                // Ids that fall outside this chunk's block count are dropped, and only the first
                // such packet is logged per call.
                if (index < 0 || index >= array.length)
                {
                    if (!loggedOutOfRange)
                    {
                        PerfLog.logAt(40000, this, StringDecoder.decode("") + index + StringDecoder.decode("") + packetCount + StringDecoder.decode("") + array.length + StringDecoder.decode("") + blockId);
                        loggedOutOfRange = true;
                    }
                }
                else
                {
                    // A repeated id overwrites its slot and is counted again in storedCount.
                    array[index] = Arrays.copyOfRange(data, 2, datagramPacket.getLength());
                    ++storedCount;
                }
                ++packetCount;
            }
        }
        catch (SocketTimeoutException ex)
        {
            // A timeout is the normal end of a burst; the caller's timeout is put back before
            // returning.
            datagramSocket.setSoTimeout(soTimeout);
            return storedCount;
        }
    }
    
    /**
     * Only records the address; no network traffic happens until a transfer or probe method runs.
     * FileUtils2.parseIntOrDefault parses the loss threshold from a system property, with 70 as
     * the fallback.
     */
    public FileTransferClient (final String serverHost, final int serverPort)
    {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.lossThreshold = FileUtils2.parseIntOrDefault(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")), 70);
    }
    
    /**
     * Loads the whole file into memory in one call.
     */
    public byte[] readFileBytes (final File file) throws IOException
    {
        return Files.readAllBytes(file.toPath());
    }
    
    /**
     * Downloads remotePath from location and share into file; the status from fetchRemoteInfo
     * chooses the route. -3 throws TransferException 5001, -2 goes straight to TCP, and any other
     * negative returns false. A non-negative status becomes the transfer id for every UDP request.
     * Returns true when the UDP transfer ends with isRunning() false, and false when it ends with
     * isRunning() true.
     */
    public boolean download (final TransferCallback transferCallback, final File file, final String location, final String share, final String remotePath) throws IOException, TransferException
    {
        final FileInfo fetchRemoteInfo = this.fetchRemoteInfo(location, share, remotePath);
        if (fetchRemoteInfo.status == -3)
        {
            throw new TransferException(StringDecoder.decode(""), 5001);
        }
        if (fetchRemoteInfo.status == -2)
        {
            return this.downloadViaTcp(transferCallback, file, location, share, remotePath);
        }
        if (fetchRemoteInfo.status < 0)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + fetchRemoteInfo.status);
            return false;
        }
        try
        {
            // Probing happens once per instance, so a block size set earlier by probeServer or a
            // previous transfer is reused. Three probe timeouts, or a block size below 255, land
            // in the catch below and fall back to TCP.
            if (this.blockSize == -1)
            {
                this.probeBlockSizeWithRetry(this.serverHost, this.serverPort);
            }
            if (this.blockSize < 255)
            {
                throw new IOException(StringDecoder.decode("") + this.blockSize + StringDecoder.decode(""));
            }
        }
        catch (IOException ex)
        {
            PerfLog.logAt(20000, this, StringDecoder.decode(""));
            return this.downloadViaTcp(transferCallback, file, location, share, remotePath);
        }
        // Chunks are 20 MiB (20971520 bytes) when blocks are at least 512 bytes and 10 MiB
        // otherwise; for example, blockSize 1400 gives 20 MiB chunks.
        final int chunkSize = (int)((this.blockSize >= 512) ? 20971520L : 10485760L);
        final long chunkCount = new ChunkLayout(chunkSize, fetchRemoteInfo.fileSize).chunkCount;
        // The callback gets the block size, file size, modification time and chunk count before
        // any data moves.
        transferCallback.setPriority(this.blockSize);
        transferCallback.setOffset(fetchRemoteInfo.fileSize);
        transferCallback.setDeadline(fetchRemoteInfo.lastModified);
        transferCallback.setTimestamp(chunkCount);
        // Any existing local file is removed before writing starts.
        if (file.exists())
        {
            file.delete();
        }
        try
        {
            this.downloadToFile(transferCallback, file, fetchRemoteInfo, chunkSize, chunkCount);
            transferCallback.close();
            // With isRunning() true after the transfer, the server gets the opcode 11 signal and
            // false is returned, leaving the file time unchanged.
            if (transferCallback.isRunning())
            {
                this.sendCompletionSignal(fetchRemoteInfo.status, true);
                return false;
            }
            // Only a completed download gets the remote modification time and the opcode 10 notice
            // to the server.
            file.setLastModified(fetchRemoteInfo.lastModified);
            this.notifyServer(fetchRemoteInfo.status);
            return true;
        }
        catch (TransferException ex)
        {
            // fetchBlocks throws 5003 when loss on the first chunk is too high. The file is then
            // fetched again over TCP, whose FileOutputStream rewrites it from the start.
            if (ex.getErrorCode() == 5003)
            {
                return this.downloadViaTcp(transferCallback, file, location, share, remotePath);
            }
            else
            {
                throw ex;
            }
        }
    }
    
    /**
     * Sends the local file's path, length and modification time, with option and offset, as
     * request type 2 and returns the server's 2-byte status. It returns -1 on any IOException or
     * on a reply shorter than 2 bytes. The fixed part is 4+4+8+8+8+4 = 36 bytes, so a 20-byte
     * encoded path makes a 56-byte request.
     */
    protected short checkRemoteFile (final File file, final int option, final long offset)
    {
        final String absolutePath = file.getAbsolutePath();
        // The path bytes pass through StreamCodec.decode before sending, as every path field in
        // this class does; the length prefix counts the bytes after that step.
        final byte[] decode = new StreamCodec().decode(absolutePath.getBytes(StandardCharsets.UTF_8));
        final UdpClient udpClient = new UdpClient();
        udpClient.setTimeout(10000);
        final byte[] array = new byte[36 + decode.length];
        final ByteBuffer wrap = ByteBuffer.wrap(array);
        wrap.put(ByteCodec.intToBytes(2));
        wrap.put(ByteCodec.intToBytes(option));
        wrap.put(ByteCodec.longToBytes(offset));
        wrap.put(ByteCodec.longToBytes(file.length()));
        wrap.put(ByteCodec.longToBytes(file.lastModified()));
        wrap.put(ByteCodec.intToBytes(decode.length));
        wrap.put(decode);
        try
        {
            final byte[] response = new byte[2];
            return (udpClient.exchange(InetAddress.getByName(this.serverHost), this.serverPort, array, response) >= 2) ? ByteCodec.bytesToShort(response) : -1;
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getClass().getName() + StringDecoder.decode("") + ex.getMessage());
            return -1;
        }
    }
    
    /**
     * Sends file into remoteDir on the server, and queryUploadStatus picks the route. -3 throws
     * 5001, -2 uses the TCP uploadFile path, and -1, which an I/O failure also yields, throws
     * 5002. Any other value becomes the transfer id for the UDP path in downloadData. A 5003 loss
     * error on that path sends the opcode 11 signal for the id and restarts the upload over TCP.
     */
    public boolean upload (final TransferCallback transferCallback, final File file, final String location, final String share, final String remoteDir) throws IOException, TransferException
    {
        if (!file.exists())
        {
            throw new TransferException(file.getAbsoluteFile() + StringDecoder.decode(""), 1000002);
        }
        // No separator is inserted here, so remoteDir must already end with one for the name to
        // land inside it.
        final String remotePath = remoteDir + file.getName();
        final short uploadStatus = this.queryUploadStatus(file, location, share, remotePath);
        if (uploadStatus == -3)
        {
            throw new TransferException(StringDecoder.decode(""), 5001);
        }
        if (uploadStatus == -2)
        {
            return this.uploadFile(transferCallback, file, location, share, remotePath);
        }
        if (uploadStatus == -1)
        {
            throw new TransferException(StringDecoder.decode(""), 5002);
        }
        try
        {
            final boolean downloadData = this.downloadData(transferCallback, file, uploadStatus);
            // With isRunning() true the server also gets the opcode 11 signal; downloadData's
            // result is returned in both cases.
            if (transferCallback.isRunning())
            {
                this.sendCompletionSignal(uploadStatus, true);
            }
            return downloadData;
        }
        catch (TransferException ex)
        {
            if (ex.getErrorCode() == 5003)
            {
                this.sendCompletionSignal(uploadStatus, true);
                return this.uploadFile(transferCallback, file, location, share, remotePath);
            }
            throw ex;
        }
    }
    
    /**
     * Resends each block named in list. Id s maps to chunk index s + 32768, so the id 0 that
     * requestMissingBlocks makes from 32767 maps to index 32768. The running count is passed as
     * the sequence so that resends are paced the same way as the first pass.
     */
    private void sendBlockList (final byte[] array, final DatagramSocket datagramSocket, final InetAddress inetAddress, final ChunkLayout chunkLayout, final List<Short> list, final short transferId) throws IOException
    {
        int sentCount = 0;
        final int payloadSize = this.getPayloadSize();
        final Iterator<Short> iterator = list.iterator();
        while (iterator.hasNext())
        {
            final short s = iterator.next();
            final byte[] copyRange = ByteUtils.copyRange(array, s + 32768, payloadSize);
            this.sendBlock(datagramSocket, inetAddress, s, sentCount, copyRange, transferId);
            ++sentCount;
        }
    }
    
    /**
     * Sends one chunk over UDP and returns how many resend rounds it took, or -1 when the header
     * is not acknowledged. The order is fixed: the header with block count and digest (opcode 3),
     * every block, then up to 50 rounds of asking for missing ids (opcode 4) and resending them,
     * then a completion flag (opcode 5). An unacknowledged flag resends the whole chunk on a fresh
     * socket through recursion; starting from attempt 1 this allows six sends before the
     * IOException.
     */
    private int uploadBlocks (final TransferCallback transferCallback, final byte[] array, final short transferId, final int attempt) throws IOException, TransferException
    {
        final DatagramSocket datagramSocket = new DatagramSocket();
        datagramSocket.setSoTimeout(2000);
        final InetAddress allByName = InetAddress.getByName(this.serverHost);
        // The chunkCount of this layout, built from the payload size and chunk length, is what
        // buildFileHeader and sendAllBlocks use as the number of blocks.
        final ChunkLayout chunkLayout = new ChunkLayout(this.getPayloadSize(), array.length);
        if (!this.sendFileHeader(datagramSocket, allByName, chunkLayout, transferId, new StreamCodec().toDigest(array)))
        {
            PerfLog.logAt(30000, this, StringDecoder.decode(""));
            return -1;
        }
        this.sendAllBlocks(array, datagramSocket, allByName, chunkLayout, transferId);
        int resendRounds = 0;
        boolean complete = false;
        for (int round = 0; round < 50; ++round)
        {
            // isRunning() true ends the loop with complete false, and sendBooleanFlag below sends
            // that value to the server.
            if (transferCallback.isRunning())
            {
                complete = false;
                break;
            }
            final List<Short> missingBlocks = this.requestMissingBlocks(datagramSocket, allByName, transferId);
            if (missingBlocks.size() <= 0)
            {
                complete = true;
                break;
            }
            // Example: a 20971520-byte chunk with 1395-byte payloads gives 15033 blocks by integer
            // division, and 11000 missing ids give 73 percent, above the default 70, so the upload
            // aborts with 5003. Math.max keeps the divisor at 1 or more for chunks smaller than
            // one payload.
            final int blockCount = Math.max(1, array.length / this.getPayloadSize());
            final int lossPercent = missingBlocks.size() * 100 / blockCount;
            if (lossPercent > this.lossThreshold)
            {
                PerfLog.logAt(20000, this, StringDecoder.decode("") + (round + 1) + StringDecoder.decode("") + missingBlocks.size() + StringDecoder.decode("") + lossPercent + StringDecoder.decode("") + StringDecoder.decode("") + this.getPayloadSize());
                throw new TransferException(StringDecoder.decode("") + lossPercent, 5003);
            }
            ++resendRounds;
            this.sendBlockList(array, datagramSocket, allByName, chunkLayout, missingBlocks, transferId);
            transferCallback.reset();
        }
        if (!this.sendBooleanFlag(datagramSocket, allByName, complete, transferId))
        {
            if (attempt <= 5)
            {
                datagramSocket.close();
                PerfLog.logAt(20000, this, StringDecoder.decode("") + (attempt + 1));
                return this.uploadBlocks(transferCallback, array, transferId, attempt + 1);
            }
            throw new IOException(StringDecoder.decode(""));
        }
        datagramSocket.close();
        return resendRounds;
    }
    
    /**
     * Builds the resend request body for fetchBlocks: the 2-byte id of each null slot in index
     * order, or null when no slot is empty. Slot i is sent as id (short)(i - 32768), except slot
     * 32768, whose id would be 0 and is sent as 32767 to match receiveBlocks. The loop stops after
     * payloadSize / 2 + 1 ids, for example 698 ids for a 1395-byte payload; later empty slots wait
     * for the next round.
     */
    private byte[] collectMissingBlocks (final byte[][] array, final int payloadSize, final int round)
    {
        final int maxEntries = payloadSize / 2;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            int missingCount = 0;
            for (int i = 0; i < array.length; ++i)
            {
                int blockId = (short)(i - 32768);
                if (array[i] == null)
                {
                    blockId = (short)(i - 32768);
                    if (blockId == 0)
                    {
                        blockId = 32767;
                    }
                    ++missingCount;
                    byteArrayOutputStream.write(ByteCodec.shortToBytes((short)blockId));
                    if (missingCount > maxEntries)
                    {
                        break;
                    }
                }
            }
            return (missingCount == 0) ? null : byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
            return null;
        }
    }
    
    /**
     * Uploads over TCP as one gzip stream after a request type 6 header. The header holds the path
     * length and path, the file length, the modification time and the codec flag: 8 + path + 8 + 8
     * + 1 bytes. Returns true only when the server's 2-byte reply equals the expected
     * acknowledgement string; any IOException is logged and gives false.
     */
    boolean uploadFile (final TransferCallback transferCallback, final File file, final String location, final String share, final String remotePath)
    {
        final String request = location + "" + share + "" + remotePath;
        final byte[] decode = new StreamCodec().decode(request.getBytes(StandardCharsets.UTF_8));
        final byte[] array = new byte[8 + decode.length + 8 + 8 + 1];
        final ByteBuffer wrap = ByteBuffer.wrap(array);
        wrap.put(ByteCodec.intToBytes(6));
        wrap.put(ByteCodec.intToBytes(decode.length));
        wrap.put(decode);
        wrap.put(ByteCodec.longToBytes(file.length()));
        wrap.put(ByteCodec.longToBytes(file.lastModified()));
        // 'Y' or 'N': whether the content passes through the stream codec
        wrap.put((byte)(this.compressed ? 89 : 78));
        transferCallback.setPriority(0);
        transferCallback.setOffset(file.length());
        transferCallback.setDeadline(file.lastModified());
        transferCallback.setTimestamp(1L);
        try
        {
            final Socket socket = new Socket();
            // Reads may block for up to 100 seconds, and the connect for up to 10.
            socket.setSoTimeout(100000);
            socket.connect(new InetSocketAddress(this.serverHost, this.serverPort), 10000);
            final OutputStream outputStream = socket.getOutputStream();
            outputStream.write(array);
            outputStream.flush();
            final long currentTimeMillis = System.currentTimeMillis();
            // With compressed set, the file is read through the stream codec's decoding wrapper
            // before gzip; downloadViaTcp wraps its output when the same flag is set.
            InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            if (this.compressed)
            {
                bufferedInputStream = new StreamCodec().wrapDecodingInput(bufferedInputStream);
            }
            // GZIP sits directly on the socket stream, so everything after the header is
            // compressed.
            final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
            PerfLog.logAt(20000, this, StringDecoder.decode("") + file.getName());
            final byte[] array2 = new byte[8192];
            int read = bufferedInputStream.read(array2);
            long totalRead = 0L;
            if (read > 0)
            {
                totalRead += read;
            }
            int pendingProgress = read;
            long writes = 0L;
            while (read != -1)
            {
                gzipOutputStream.write(array2, 0, read);
                read = bufferedInputStream.read(array2);
                if (read > 0)
                {
                    totalRead += read;
                }
                pendingProgress += read;
                // Progress goes to the callback every 100 writes as the bytes read since the last
                // report. isRunning() is only checked at those points, so it takes effect within
                // 100 buffers of 8192 bytes (800 KiB).
                if (++writes % 100L == 0L)
                {
                    transferCallback.setPosition(pendingProgress);
                    pendingProgress = 0;
                    if (transferCallback.isRunning())
                    {
                        break;
                    }
                }
            }
            // finish() writes the gzip trailer without closing the socket, which must stay open
            // for the reply.
            gzipOutputStream.finish();
            outputStream.flush();
            transferCallback.setLimit(file.length());
            transferCallback.close();
            // A read total that differs from file.length(), as happens when the loop breaks early,
            // is only logged.
            if (file.length() != totalRead)
            {
                PerfLog.logAt(30000, this, StringDecoder.decode("") + file.length() + StringDecoder.decode("") + totalRead);
            }
            PerfLog.logAt(20000, this, StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + FileUtils2.formatSize(totalRead) + StringDecoder.decode("") + FileUtils2.formatDuration(System.currentTimeMillis() - currentTimeMillis));
            if (transferCallback.isRunning())
            {
                bufferedInputStream.close();
                socket.close();
                return false;
            }
            final InputStream inputStream = socket.getInputStream();
            final byte[] reply = new byte[2];
            // One read fills the reply, and the platform charset turns it into the string that is
            // compared.
            inputStream.read(reply);
            final String anObject = new String(reply);
            bufferedInputStream.close();
            socket.close();
            return anObject.equals("");
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode(""), ex);
            return false;
        }
    }
    
    /**
     * Downloads over TCP by sending request type 5: a 4-byte type, the codec flag, a 4-byte path
     * length and the path, 9 + path bytes in all. The reply is an 8-byte modification time and an
     * 8-byte size, and the rest of the stream is inflated into file. Returns true whenever no
     * IOException occurs, even on a size mismatch, and false after a logged IOException.
     */
    boolean downloadViaTcp (final TransferCallback transferCallback, final File file, final String location, final String share, final String remotePath)
    {
        final String request = location + "" + share + "" + remotePath;
        final byte[] decode = new StreamCodec().decode(request.getBytes(StandardCharsets.UTF_8));
        final byte[] array = new byte[9 + decode.length];
        final ByteBuffer wrap = ByteBuffer.wrap(array);
        wrap.put(ByteCodec.intToBytes(5));
        // 'Y' or 'N': whether the content passes through the stream codec
        wrap.put((byte)(this.compressed ? 89 : 78));
        wrap.put(ByteCodec.intToBytes(decode.length));
        wrap.put(decode);
        OutputStream fileStream = null;
        long received = 0L;
        long iterations = 0L;
        try
        {
            // FileOutputStream creates or truncates the file, so a TCP retry replaces any partial
            // UDP output.
            final OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            if (this.compressed)
            {
                fileStream = new StreamCodec().wrapDecodingOutput(bufferedOutputStream);
                System.out.println(StringDecoder.decode(""));
            }
            else
            {
                fileStream = bufferedOutputStream;
                System.out.println(StringDecoder.decode(""));
            }
            final Socket socket = new Socket();
            // Each read waits at most 10 seconds, unlike the 100 seconds on the upload path.
            socket.setSoTimeout(10000);
            socket.connect(new InetSocketAddress(this.serverHost, this.serverPort), 10000);
            final OutputStream outputStream = socket.getOutputStream();
            outputStream.write(array);
            outputStream.flush();
            final InputStream inputStream = new BufferedInputStream(socket.getInputStream());
            final byte[] modifiedBytes = new byte[8];
            final byte[] sizeBytes = new byte[8];
            // The modification time comes first in the reply, then the size.
            inputStream.read(modifiedBytes);
            inputStream.read(sizeBytes);
            final long remoteSize = ByteCodec.bytesToLong(sizeBytes);
            final long remoteModified = ByteCodec.bytesToLong(modifiedBytes);
            transferCallback.setPriority(0);
            transferCallback.setOffset(remoteSize);
            transferCallback.setDeadline(remoteModified);
            transferCallback.setTimestamp(1L);
            final GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
            final byte[] buffer = new byte[8192];
            int read = gzipInputStream.read(buffer);
            if (read > 0)
            {
                received += read;
            }
            long pendingProgress = received;
            while (read != -1)
            {
                // isRunning() is checked before each write, so on true the bytes written so far
                // stay in the file.
                if (transferCallback != null && transferCallback.isRunning())
                {
                    break;
                }
                fileStream.write(buffer, 0, read);
                read = gzipInputStream.read(buffer);
                if (read > 0)
                {
                    received += read;
                }
                ++iterations;
                pendingProgress += read;
                // Progress is pushed every 100 reads as the bytes received since the last report.
                if (transferCallback != null && iterations % 100L == 0L)
                {
                    transferCallback.setPosition(pendingProgress);
                    pendingProgress = 0L;
                }
            }
            outputStream.close();
            inputStream.close();
            socket.close();
            fileStream.close();
            transferCallback.setLimit(file.length());
            transferCallback.close();
            // The remote time is applied only when the local length equals the advertised size.
            if (file.length() != remoteSize)
            {
                PerfLog.logAt(30000, this, StringDecoder.decode("") + FileUtils2.formatSize(remoteSize) + StringDecoder.decode("") + FileUtils2.formatSize(file.length()));
            }
            else
            {
                file.setLastModified(remoteModified);
            }
            return true;
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getClass().getName() + StringDecoder.decode("") + ex.getMessage() + StringDecoder.decode("") + received + StringDecoder.decode("") + iterations, ex);
            return false;
        }
        finally
        {
            // Closes the file stream on every path, including an exception thrown before the
            // normal close.
            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException ex)
                {
                    PerfLog.logAt(40000, this, StringDecoder.decode("") + file);
                }
            }
        }
    }
    
    /**
     * Sends the local file to the server over UDP under transferId, chunk by chunk; a negative id
     * returns false at once. The block size is probed if unset and must be at least 255. Each
     * chunk from ChunkReader passes through StreamCodec.decode and goes to uploadBlocks, and an
     * opcode 6 final flag follows the last chunk. Returns false if isRunning() turns true between
     * chunks and true otherwise; a 5003 from uploadBlocks propagates to upload.
     */
    private boolean downloadData (final TransferCallback transferCallback, final File file, final short transferId) throws IOException, FileNotFoundException, TransferException
    {
        if (transferId < 0)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + transferId);
            return false;
        }
        PerfLog.logAt(20000, this, StringDecoder.decode("") + transferId);
        if (this.blockSize == -1)
        {
            this.probeBlockSizeWithRetry(this.serverHost, this.serverPort);
        }
        if (this.blockSize < 255)
        {
            throw new IOException(StringDecoder.decode("") + this.blockSize + StringDecoder.decode(""));
        }
        // Same 20 MiB / 10 MiB rule as download, keyed on blockSize 512.
        final long chunkSize = (this.blockSize >= 512) ? 20971520L : 10485760L;
        final ChunkReader chunkReader = new ChunkReader(file, (int)chunkSize);
        final long chunkCount = chunkReader.getChunkCount();
        transferCallback.setPriority(this.blockSize);
        transferCallback.setOffset(file.length());
        transferCallback.setDeadline(file.lastModified());
        transferCallback.setTimestamp(chunkCount);
        long i = 0L;
        while (i < chunkCount)
        {
            if (transferCallback.isRunning())
            {
                return false;
            }
            // setSize gets the 1-based number of the chunk about to be sent.
            transferCallback.setSize(i + 1L);
            final byte[] chunk = chunkReader.readChunk();
            final byte[] decode = new StreamCodec().decode(chunk);
            this.uploadBlocks(transferCallback, decode, transferId, 1);
            // Progress advances by the length of the decoded chunk, not by the raw bytes read from
            // the file.
            transferCallback.setPosition(decode.length);
            ++i;
        }
        this.sendFinalFlag(transferId, true);
        transferCallback.close();
        return true;
    }
    
    /**
     * Sends one framed request and returns the first reply, with up to 10 attempts through
     * sendRequestWithRetry.
     */
    private byte[] sendRequest (final DatagramSocket datagramSocket, final InetAddress inetAddress, final byte[] array, final byte opcode, final short transferId) throws IOException
    {
        return this.sendRequestWithRetry(datagramSocket, inetAddress, array, opcode, transferId, 1);
    }
    
    /**
     * Tries probeBlockSize up to three times. Only timeouts are retried, and the third timeout is
     * rethrown; other IOExceptions, such as an unknown host, propagate on the first try.
     */
    public int probeBlockSizeWithRetry (final String address, final int port) throws IOException
    {
        for (int i = 0, j = 0; j < 3; j = (++i))
        {
            try
            {
                return this.probeBlockSize(address, port);
            }
            catch (SocketTimeoutException ex)
            {
                if (i == 2)
                {
                    throw ex;
                }
                continue;
            }
        }
        return 0;
    }
    
    /**
     * Sends opcode 5 with a single byte, 1 for true and 2 for false. Returns whether the trimmed
     * reply equals the expected acknowledgement, and logs a mismatch.
     */
    private boolean sendBooleanFlag (final DatagramSocket datagramSocket, final InetAddress inetAddress, final boolean flag, final short transferId) throws IOException
    {
        final byte[] array = new byte[1];
        array[0] = (byte)(flag ? 1 : 2);
        final byte[] sendRequest = this.sendRequest(datagramSocket, inetAddress, array, (byte)5, transferId);
        final boolean accepted = new String(sendRequest, StandardCharsets.UTF_8).trim().equals("");
        if (!accepted)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode(""));
        }
        return accepted;
    }
    
    /**
     * Sends the 28-byte header from buildFileHeader as opcode 3 and returns whether the trimmed
     * reply is the expected acknowledgement.
     */
    private boolean sendFileHeader (final DatagramSocket datagramSocket, final InetAddress inetAddress, final ChunkLayout chunkLayout, final short transferId, final byte[] array) throws IOException
    {
        final byte[] sendRequest = this.sendRequest(datagramSocket, inetAddress, this.buildFileHeader(chunkLayout, array), (byte)3, transferId);
        return new String(sendRequest, StandardCharsets.UTF_8).trim().equals("");
    }
    
    /**
     * Lays out a 4-byte payload size, an 8-byte block count and the digest in 28 bytes, so the
     * digest must be 16 bytes. A longer one makes ByteBuffer.put throw BufferOverflowException,
     * and a shorter one leaves trailing zeros.
     */
    byte[] buildFileHeader (final ChunkLayout chunkLayout, final byte[] digest)
    {
        // payload size, block count, digest
        final byte[] header = new byte[28];
        final ByteBuffer wrap = ByteBuffer.wrap(header);
        wrap.put(ByteCodec.intToBytes(this.getPayloadSize()));
        wrap.put(ByteCodec.longToBytes(chunkLayout.chunkCount));
        wrap.put(digest);
        return header;
    }
    
    /**
     * Writes chunks 0 to chunkCount - 1 to target in order. Each is fetched by fetchBlocks, with
     * the server's status value as transfer id, and passed through StreamCodec.encode before
     * writing. isRunning() true between chunks ends the loop quietly. A null chunk closes the
     * file, then either returns when isRunning() is true or throws IOException naming the chunk
     * index.
     */
    private void downloadToFile (final TransferCallback callback, final File target, final FileInfo fileInfo, final int chunkSize, final long chunkCount) throws FileNotFoundException, IOException, TransferException
    {
        final OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target));
        for (long i = 0L; i < chunkCount; ++i)
        {
            if (callback.isRunning())
            {
                break;
            }
            callback.setSize(i + 1L);
            final byte[] fetchBlocks = this.fetchBlocks(callback, fileInfo.status, chunkSize, i, 1);
            if (fetchBlocks == null)
            {
                bufferedOutputStream.close();
                if (callback.isRunning())
                {
                    PerfLog.logAt(20000, this, StringDecoder.decode(""));
                    return;
                }
                else
                {
                    PerfLog.logAt(40000, this, StringDecoder.decode("") + i);
                    throw new IOException(StringDecoder.decode("") + i);
                }
            }
            final byte[] encode = new StreamCodec().encode(fetchBlocks);
            bufferedOutputStream.write(encode);
            callback.setPosition(encode.length);
        }
        bufferedOutputStream.close();
    }
    
    /**
     * Drains the socket, sends the framed request and waits one socket timeout for a reply. Each
     * timeout resends through recursion, and the timeout is rethrown on attempt 10. The returned
     * array is the whole blockSize buffer, not trimmed to the datagram length, so callers see
     * trailing zero bytes after a short reply and must trim or skip them.
     */
    private byte[] sendRequestWithRetry (final DatagramSocket datagramSocket, final InetAddress inetAddress, final byte[] array, final byte opcode, final short transferId, final int attempt) throws IOException
    {
        this.drainSocket(datagramSocket);
        final MessageFrame messageFrame = new MessageFrame(opcode, (short)1, transferId);
        final byte[] attachHeader = messageFrame.attachHeader(array);
        final DatagramPacket packet = new DatagramPacket(attachHeader, attachHeader.length, inetAddress, this.serverPort);
        packet.setData(attachHeader);
        datagramSocket.send(packet);
        try
        {
            final byte[] buf = new byte[this.blockSize];
            datagramSocket.receive(new DatagramPacket(buf, buf.length));
            return buf;
        }
        catch (SocketTimeoutException ex)
        {
            PerfLog.logAt(20000, this, StringDecoder.decode("") + opcode + StringDecoder.decode("") + attempt);
            if (attempt >= 10)
            {
                throw ex;
            }
            return this.sendRequestWithRetry(datagramSocket, inetAddress, array, opcode, transferId, attempt + 1);
        }
    }
    
    /**
     * Sends every block of the chunk once, block i under id i - 32768 (block 0 as -32768, block 1
     * as -32767); sendBlockList turns this back into an index with s + 32768.
     */
    private void sendAllBlocks (final byte[] array, final DatagramSocket datagramSocket, final InetAddress inetAddress, final ChunkLayout chunkLayout, final short transferId) throws IOException
    {
        short blockId = -32768;
        final int payloadSize = this.getPayloadSize();
        for (int i = 0; i < chunkLayout.chunkCount; ++i)
        {
            this.sendBlock(datagramSocket, inetAddress, blockId, i, ByteUtils.copyRange(array, i, payloadSize), transferId);
            ++blockId;
        }
    }
    
    /**
     * Discards queued datagrams by receiving with a 1 ms timeout until a receive throws, then
     * restores the old timeout. SocketTimeoutException is an InterruptedIOException, so the second
     * catch is the usual way out; the first handles SocketException.
     */
    private void drainSocket (final DatagramSocket datagramSocket) throws IOException
    {
        final DatagramPacket packet = new DatagramPacket(new byte[this.blockSize], this.blockSize);
        final int soTimeout = datagramSocket.getSoTimeout();
        datagramSocket.setSoTimeout(1);
        try
        {
            while (true)
            {
                datagramSocket.receive(packet);
            }
        }
        catch (SocketException ex)
        {
            datagramSocket.setSoTimeout(soTimeout);
        }
        catch (InterruptedIOException ex2)
        {
            datagramSocket.setSoTimeout(soTimeout);
        }
    }
    
    /**
     * Bytes of file data per block, five less than blockSize; for example, 1395 for a 1400-byte
     * block.
     */
    int getPayloadSize ()
    {
        return this.blockSize - 5;
    }
    
    /**
     * sendBlock sleeps packetDelayMs after each block whose sequence is a positive multiple of
     * pacingInterval. A positive delay therefore needs a nonzero interval, because sendBlock takes
     * the sequence modulo it.
     */
    public void setPacing (final int packetDelayMs, final int pacingInterval)
    {
        this.packetDelayMs = packetDelayMs;
        this.pacingInterval = pacingInterval;
    }
    
    /**
     * Blocks sent between pacing pauses; used only when packetDelayMs is positive.
     */
    protected int pacingInterval = 0;
    
    /**
     * Sends opcode 10 with body byte 1 on its own socket with a 3-second timeout; download calls
     * it after all chunks are written. A reply that does not match is only logged.
     */
    private void notifyServer (final short transferId) throws IOException
    {
        final byte[] array = new byte[1];
        array[0] = 1;
        final DatagramSocket datagramSocket = new DatagramSocket();
        datagramSocket.setSendBufferSize(this.blockSize);
        datagramSocket.setSoTimeout(3000);
        final byte[] sendRequest = this.sendRequest(datagramSocket, InetAddress.getByName(this.serverHost), array, (byte)10, transferId);
        if (!new String(sendRequest, StandardCharsets.UTF_8).trim().equals(""))
        {
            PerfLog.logAt(40000, this, StringDecoder.decode(""));
        }
        datagramSocket.close();
    }
    
    public boolean isCompressed ()
    {
        return this.compressed;
    }
    
    /**
     * Sends a 20-byte body as opcode 11 when flag is true and 12 otherwise. Any IOException,
     * including the one after all ten timeouts, is logged and swallowed, so callers carry on.
     */
    private void sendCompletionSignal (final short transferId, final boolean flag)
    {
        try
        {
            final DatagramSocket datagramSocket = new DatagramSocket();
            final InetAddress allByName = InetAddress.getByName(this.serverHost);
            final byte[] array = new byte[20];
            for (int i = 0, j = 0; j < 20; j = ++i)
            {
                array[i] = 65;
            }
            this.sendRequest(datagramSocket, allByName, array, flag ? ((byte)11) : 12, transferId);
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
        }
    }
    
    public void setCompressed (final boolean compressed)
    {
        this.compressed = compressed;
    }
    
    /**
     * Asks with request type 3 for the remote file's status, size and modification time, read from
     * an 18-byte reply as a 2-byte short and two 8-byte longs. A reply shorter than 2 bytes, or an
     * IOException, yields status -1 with size and time -1. download treats -3, -2 and other
     * negatives differently and uses a non-negative status as the transfer id.
     */
    FileInfo fetchRemoteInfo (final String location, final String share, final String remotePath)
    {
        final byte[] decode = new StreamCodec().decode((location + "" + share + "" + remotePath).getBytes(StandardCharsets.UTF_8));
        final byte[] array = new byte[8 + decode.length];
        final ByteBuffer wrap = ByteBuffer.wrap(array);
        wrap.put(ByteCodec.intToBytes(3));
        wrap.put(ByteCodec.intToBytes(decode.length));
        wrap.put(decode);
        final UdpClient udpClient = new UdpClient();
        udpClient.setTimeout(10000);
        try
        {
            final byte[] response = new byte[18];
            if (udpClient.exchange(InetAddress.getByName(this.serverHost), this.serverPort, array, response) >= 2)
            {
                final short bytesToShort = ByteCodec.bytesToShort(Arrays.copyOfRange(response, 0, 2));
                final long bytesToLong = ByteCodec.bytesToLong(Arrays.copyOfRange(response, 2, 10));
                final long bytesToLong2 = ByteCodec.bytesToLong(Arrays.copyOfRange(response, 10, 18));
                final FileInfo fileInfo = new FileInfo();
                fileInfo.status = bytesToShort;
                fileInfo.fileSize = bytesToLong;
                fileInfo.lastModified = bytesToLong2;
                return fileInfo;
            }
            final FileInfo fileInfo = new FileInfo();
            fileInfo.status = -1;
            fileInfo.fileSize = -1L;
            fileInfo.lastModified = -1L;
            return fileInfo;
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getClass().getName() + StringDecoder.decode("") + ex.getMessage());
            final FileInfo fileInfo2 = new FileInfo();
            fileInfo2.status = -1;
            fileInfo2.fileSize = -1L;
            fileInfo2.lastModified = -1L;
            return fileInfo2;
        }
    }
    
    /**
     * Sends request type 4 with location plus share, the local length and time, and remotePath,
     * each text field with its own 4-byte length prefix. Returns the 2-byte status, or -1 on a
     * short reply or an IOException. The timeout comes from a system property, 10000 ms by
     * default.
     */
    short queryUploadStatus (final File file, final String location, final String share, final String remotePath)
    {
        final byte[] decode = new StreamCodec().decode((location + "" + share).getBytes(StandardCharsets.UTF_8));
        final byte[] decode2 = new StreamCodec().decode(remotePath.getBytes(StandardCharsets.UTF_8));
        final int parseIntOrDefault = FileUtils2.parseIntOrDefault(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")), 10000);
        final UdpClient udpClient = new UdpClient();
        udpClient.setTimeout(parseIntOrDefault);
        try
        {
            final long length = file.length();
            final long lastModified = file.lastModified();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(ByteCodec.intToBytes(4));
            byteArrayOutputStream.write(ByteCodec.intToBytes(decode.length));
            byteArrayOutputStream.write(decode);
            byteArrayOutputStream.write(ByteCodec.longToBytes(length));
            byteArrayOutputStream.write(ByteCodec.longToBytes(lastModified));
            byteArrayOutputStream.write(ByteCodec.intToBytes(decode2.length));
            byteArrayOutputStream.write(decode2);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final byte[] response = new byte[2];
            return (udpClient.exchange(InetAddress.getByName(this.serverHost), this.serverPort, byteArray, response) >= 2) ? ByteCodec.bytesToShort(response) : -1;
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getClass().getName() + StringDecoder.decode("") + ex.getMessage());
            return -1;
        }
    }
    
    /**
     * Limits resend rounds per downloaded chunk; with 0 or less, fetchBlocks runs no rounds after
     * the first burst.
     */
    public void setMaxRounds (final short maxRounds)
    {
        this.maxRounds = maxRounds;
    }
    
    /**
     * Checks the local file with the server through checkRemoteFile, then sends it with
     * downloadData, using the returned status as transfer id. -3 throws 5001, while -1 from an I/O
     * failure and other negatives make downloadData return false.
     */
    public boolean resumeDownload (final TransferCallback transferCallback, final File file, final int option, final long offset) throws IOException, TransferException
    {
        final short checkRemoteFile = this.checkRemoteFile(file, option, offset);
        if (checkRemoteFile == -3)
        {
            throw new TransferException(StringDecoder.decode(""), 5001);
        }
        return this.downloadData(transferCallback, file, checkRemoteFile);
    }
    
    /**
     * Frames one block as opcode 2 with its id and sends it, then sleeps when pacing is on and
     * sequence hits the interval.
     */
    private void sendBlock (final DatagramSocket datagramSocket, final InetAddress inetAddress, final short blockId, final int sequence, final byte[] array, final short transferId) throws IOException
    {
        final MessageFrame messageFrame = new MessageFrame((byte)2, blockId, transferId);
        final byte[] attachHeader = messageFrame.attachHeader(array);
        final DatagramPacket packet = new DatagramPacket(attachHeader, attachHeader.length, inetAddress, this.serverPort);
        packet.setData(attachHeader);
        datagramSocket.send(packet);
        if (this.packetDelayMs > 0 && sequence > 0 && sequence % this.pacingInterval == 0)
        {
            try
            {
                Thread.sleep(this.packetDelayMs);
            }
            catch (InterruptedException ex)
            {}
        }
    }
    
    /**
     * Returns a bitmask. Bit 1 is set when a type 1 request gets an 8-byte reply whose long value
     * is above 10000. Bit 2 is added when probeUdp is set and the probed block size is above 10.
     * An IOException in the first step returns 0, and a failed probe keeps only the first bit. The
     * probe result is stored in blockSize, so later transfers reuse it instead of probing.
     */
    public int probeServer (final String address, final int port, final boolean probeUdp)
    {
        int capabilities = 0;
        final UdpClient udpClient = new UdpClient();
        udpClient.setTimeout(3000);
        try
        {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(ByteCodec.intToBytes(1));
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final byte[] response = new byte[8];
            if (udpClient.exchange(InetAddress.getByName(address), port, byteArray, response) == 8 && ByteCodec.bytesToLong(response) > 10000L)
            {
                capabilities = 1;
            }
        }
        catch (IOException ex)
        {
            PerfLog.logAt(20000, this, StringDecoder.decode("") + ex.getMessage());
            return 0;
        }
        if (probeUdp)
        {
            try
            {
                this.blockSize = this.probeBlockSizeWithRetry(address, port);
                if (this.blockSize <= 10)
                {
                    return capabilities;
                }
                capabilities |= 0x2;
            }
            catch (IOException ex2)
            {
                PerfLog.logAt(20000, this, StringDecoder.decode("") + port + StringDecoder.decode("") + ex2.getMessage());
                return capabilities;
            }
        }
        return capabilities;
    }
    
    /**
     * Sends the end-of-upload flag as opcode 6, 1 for true and 2 for false, on a new socket with a
     * 2-second timeout. A reply that does not match is logged, not thrown.
     */
    private void sendFinalFlag (final short transferId, final boolean flag) throws IOException
    {
        final DatagramSocket datagramSocket = new DatagramSocket();
        datagramSocket.setSendBufferSize(this.blockSize);
        datagramSocket.setSoTimeout(2000);
        final InetAddress allByName = InetAddress.getByName(this.serverHost);
        final byte[] array = new byte[1];
        array[0] = (byte)(flag ? 1 : 2);
        final byte[] sendRequest = this.sendRequest(datagramSocket, allByName, array, (byte)6, transferId);
        if (!new String(sendRequest, StandardCharsets.UTF_8).trim().equals(""))
        {
            PerfLog.logAt(40000, this, StringDecoder.decode(""));
        }
        datagramSocket.close();
    }
    
    /**
     * Asks with opcode 4 which blocks the server still lacks and returns their ids for
     * sendBlockList; an empty list lets uploadBlocks finish. An IOException after all retries is
     * logged and rethrown.
     */
    private List<Short> requestMissingBlocks (final DatagramSocket datagramSocket, final InetAddress inetAddress, final short transferId) throws IOException
    {
        final byte[] bytes = StringDecoder.decode("").getBytes(StandardCharsets.UTF_8);
        byte[] sendRequest;
        try
        {
            sendRequest = this.sendRequest(datagramSocket, inetAddress, bytes, (byte)4, transferId);
        }
        catch (IOException ex)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
            throw ex;
        }
        final List<Short> list = new ArrayList<Short>();
        int length = sendRequest.length;
        // An odd length would leave half an id at the end, so the last byte is dropped; a
        // blockSize of 1401 gives 700 pairs.
        if (length % 2 == 1)
        {
            --length;
        }
        // Pairs of zero bytes are padding; 32767 stands in for block id 0
        for (int j = 0, k = 0; k < length; k = (j += 2))
        {
            final byte first = sendRequest[j];
            final byte second = sendRequest[j + 1];
            if (first == 0 && second == 0)
            {
                // Zero pairs also fill the unused tail of the blockSize reply buffer, so skipping
                // them keeps that padding out of the list.
                continue;
            }
            short blockId = ByteCodec.twoBytesToShort(sendRequest[j], sendRequest[j + 1]);
            if (blockId == 32767)
            {
                blockId = 0;
            }
            list.add(blockId);
        }
        return list;
    }
}

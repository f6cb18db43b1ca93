/*
 * JUnit tests that drive FileTransferClient against a UdpServer running a BlockTransferServer,
 * mostly over localhost ports. They cover block-size probing, building and framing a file header,
 * splitting data into payload-sized chunks, server counters, and upload and download with digest
 * comparison. Each networked test starts its own server on a separate port and closes it at the
 * end. The expected stored path is handed over through system properties and read back after the
 * transfer. Most tests catch exceptions and only print them, so a failing transfer step often does
 * not fail the test.
 */
package com.velronia.transfer;

import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class CopyTest {


	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testBoundary() {
		// The first probe runs on port 555 before any server is started here; an IOException is
		// only printed, so an unreachable peer does not fail the test.
		FileTransferClient client = new FileTransferClient("", 555);
		try {
			int probed = client.probeBlockSize(StringDecoder.decode(""), 26000);
			// Whatever the probe negotiates, it must be at least 512 bytes.
			Assert.assertTrue(probed >= 512);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int port = 5556;
		// The server starts on a different port, 5556, and the client below is rebuilt for that
		// port.
		UdpServer server = new UdpServer(port, new BlockTransferServer());
		try {
			server.start(true);
		} catch (IOException e) {
			e.printStackTrace();
			// A server that cannot start fails the test, because the probe below needs it.
			Assert.fail(e.getMessage());
		}
		client = new FileTransferClient("", port);
		try {
			int probed = client.probeBlockSizeWithRetry("", port);
			Assert.assertTrue(probed >= 512);
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// Bring the server down for other tests
		server.close();
	}
	
	@Test
	public void testCompressRoundTrip() {
	
		// Null host and port 0, because only the client's packet-building methods are used in this
		// test.
		FileTransferClient client = new FileTransferClient(null, 0);
		client.blockSize = 512;

		try {
			// Read file
			File sourceFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			byte[] source = FileUtils2.readAllBytes(sourceFile);
			
			// Compress it
			StreamCodec codec = new StreamCodec();
			byte[] digest = codec.toDigest(source);
			
			// Assemble the packet
			ChunkLayout layout = new ChunkLayout(505, sourceFile.length());
			// The header is built from a layout with a 505-byte payload over the file length, plus
			// the codec's digest of the file bytes.
			byte[] packet = client.buildFileHeader(layout, digest);
			
			// Frame it
			MessageFrame frame = new MessageFrame((byte) 1, (short) 0, (short) 1);
			// The framed buffer is parsed back by the byte[] constructor below, so the test checks
			// that attaching a header and parsing it agree before initSession consumes the frame.
			byte[] buffer = frame.attachHeader(packet);
			
			// Receive it
			frame = new MessageFrame(buffer);
			new BlockTransferServer().initSession(frame);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	@Test
	public void testSingleChunk() {
		FileTransferClient client = new FileTransferClient(null, 0);
		client.blockSize = 512;
		byte[] source = StringDecoder.decode("").getBytes();
		// The tests treat the second argument of copyRange as a chunk index: chunk 0 of data
		// shorter than one payload comes back whole.
		byte[] block = ByteUtils.copyRange(source, 0, client.getPayloadSize());
		Assert.assertEquals(source.length, block.length);
		// Second chunk of short data is empty
		Assert.assertEquals(0L, ByteUtils.copyRange(StringDecoder.decode("").getBytes(), 1, client.getPayloadSize()).length);
	}
	
	@Test
	public void testChunkedFiles() {
		this.verifyChunkedFile(StringDecoder.decode(""));
		this.verifyChunkedFile(StringDecoder.decode(""));
		this.verifyChunkedFile(StringDecoder.decode(""));
		this.verifyChunkedFile(StringDecoder.decode(""));
		this.verifyChunkedFile(StringDecoder.decode(""));
		
	}
	
	/**
	 * Reads a test file, cuts it into chunks with copyRange one index at a time, and reassembles
	 * them. It then compares length and Arrays.hashCode with the original.
	 */
	private void verifyChunkedFile(String fileName) {
		File sourceFile = new File(StringDecoder.decode(""), fileName);
		try {
			int chunkSize = 512;
			// 512 minus 5 gives 507, the payload size the assertions expect getPayloadSize() to
			// return for a 512-byte block.
			int payloadSize = chunkSize - 5;
			byte[] source = FileUtils2.readAllBytes(sourceFile);
			ChunkLayout plan = new ChunkLayout(payloadSize, source.length);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileTransferClient client = new FileTransferClient(null, 0);			
			client.blockSize = chunkSize;
			
			// Example: a 1200-byte file is expected to yield blocks of 507, 507 and 186 bytes, and
			// only the last may be shorter than the payload.
			for(int k=0; k<plan.chunkCount; k++ ) {
				byte[] block = ByteUtils.copyRange(source, k, client.getPayloadSize());
				if( block.length != 0 ) {
					if( k < plan.chunkCount - 1) {
						// We must receive blocks of equal size
						Assert.assertEquals(payloadSize, block.length);
					} 
					else {
						// Last block must be incomplete
						Assert.assertTrue(block.length < payloadSize);
					}
					bos.write(block);					
				}
				else {
					// An empty block is reported by its 1-based chunk number rather than asserted.
					System.out.println(StringDecoder.decode("").concat(String.valueOf(k + 1)).concat(StringDecoder.decode("")));
				}
			}
			
			byte[] assembled = bos.toByteArray();
			Assert.assertEquals(source.length, assembled.length );
			// Equal Arrays.hashCode values, together with the length check, stand in for a
			// byte-by-byte comparison.
			Assert.assertEquals(Arrays.hashCode(source), Arrays.hashCode(assembled));
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Test
	public void testFileCounts() {
		int port = 5559;
		FileTransferClient client = new FileTransferClient("", port);
		
		// With no server on port 5559 yet, the probe is expected to return 0.
		Assert.assertEquals(0L, client.probeServer("", port, true));
		
		// Start server and test again
		UdpServer server = new UdpServer(port, new BlockTransferServer());
		try {
			server.start(true);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail(e.getMessage());
		}
		// Once a fresh BlockTransferServer is running, the same probe is expected to return 3.
		Assert.assertEquals(3L, client.probeServer("", port, true));
		server.close();
	}	
	

	
	@Test
	public void XXXtestAddCounts() {
		int port = 4445;
		UdpServer server = new UdpServer(port, new BlockTransferServer());
		try {
			server.start(true);
			FileTransferClient client = new FileTransferClient("", port);
			
			client.fetchRemoteInfo("", StringDecoder.decode(""), StringDecoder.decode(""));
			client.fetchRemoteInfo("", StringDecoder.decode(""), StringDecoder.decode(""));
			// The third identical request is expected to report status 2.
			Assert.assertEquals(2L, client.fetchRemoteInfo("", StringDecoder.decode(""), StringDecoder.decode("")).status);
			
			// A request whose first argument differs is expected to report status -3.
			Assert.assertEquals(-3L, client.fetchRemoteInfo(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")).status);
			
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Test
	public void testRunnableCallback() {
		UdpServer server = this.createTracker();
		// If the tracker server cannot start, the test returns without failing.
		if( server == null ) {
			return;
		}
		
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				verifyCopy();								
			}
			
		};
		// The copy check runs directly on the test thread; the Runnable above is not started.
		this.verifyCopy();
		
		System.out.println(StringDecoder.decode(""));
		
		// Waits 10 seconds before printing the SlotManager singleton and closing the server.
		FileUtils2.pause(10 * 1000);
		System.out.println(SlotManager.getInstance());
		server.close();
	}
	
	private UdpServer createTracker() {
		try {
		// Fixed port 4444, which verifyCopy's client also uses.
		UdpServer server = new UdpServer(4444, new BlockTransferServer());
			server.start(true);
			return server;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void verifyCopy() {
		try {
			String name = StringDecoder.decode("");
			// The system property is set before the download so that the server side can pick up
			// the file name.
			System.setProperty(StringDecoder.decode(""), name);
			
			File sourceFile = TempFileManager.getInstance().createTempFile(StringDecoder.decode(""), true);
			File targetFile = new File(StringDecoder.decode(""), name);
			// The temp file named sourceFile receives the download; its hash is then compared with
			// the hash of the file at targetFile.
			boolean ret = new FileTransferClient("", 4444).download(new ProgressTracker(false), sourceFile, "", StringDecoder.decode(""), StringDecoder.decode(""));
			Assert.assertTrue(ret);
			String target = DigestUtils.hashFile(sourceFile);
			String source = DigestUtils.hashFile(targetFile);
			Assert.assertEquals(StringDecoder.decode("").concat(String.valueOf(targetFile.length())).concat(StringDecoder.decode("")).concat(String.valueOf(sourceFile.length())), source, target);
			// The modification times must match, so the download is expected to carry over the
			// source timestamp.
			Assert.assertEquals(sourceFile.lastModified(), targetFile.lastModified());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Test if the upload methods of client work.
	 */
	@Test
	public void testCopyWithProperty() {
		int port = 4443;
		UdpServer server = new UdpServer(port, new BlockTransferServer());
		try {
			server.start(true);

			// This property set before the upload tells the server side where to store the file;
			// the same key is read back below to find the result.
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			
			
			// Upload test
			File sourceFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			FileTransferClient client = new FileTransferClient("", port);
			client.upload(new ProgressTracker(true), sourceFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			// So upload is done, pull the file that client would have just uploaded
			File targetFile = new File(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
			Assert.assertTrue(targetFile.exists());
			Assert.assertEquals(DigestUtils.hashFile(sourceFile), DigestUtils.hashFile(targetFile));
			if( (System.currentTimeMillis() > 0 )) {
				return;
			}
			
			
			// Upload test
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			client = new FileTransferClient("", port);
			client.upload(new ProgressTracker(true), sourceFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			// So upload is done, pull the file that client would have just uploaded
			File targetFile2 = new File(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
			Assert.assertTrue(targetFile2.exists());
			Assert.assertEquals(DigestUtils.hashFile(sourceFile), DigestUtils.hashFile(targetFile2));
			
			// Delete the old file and pull its newer version
			client.resumeDownload(new ProgressTracker(true), sourceFile, 1, 1);
			// So upload is done, pull the file that client would have just uploaded
			File targetFile3 = new File(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
			Assert.assertTrue(targetFile3.exists());
			Assert.assertEquals(DigestUtils.hashFile(sourceFile), DigestUtils.hashFile(targetFile3));			
			System.out.println(StringDecoder.decode("").concat(sourceFile.getName()).concat(StringDecoder.decode("")).concat(targetFile3.toString()));
			
			server.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Test
	public void testCopyAndDelete() {
		int port = 4463;
		UdpServer server = new UdpServer(port, new BlockTransferServer());
		try {
			server.start(true);

			String name = StringDecoder.decode("");
			// The property names the file that the server serves; sourceFile is the local
			// reference copy of that file.
			System.setProperty(StringDecoder.decode(""), name);
			File sourceFile = new File(StringDecoder.decode(""), name);
			File targetFile = TempFileManager.getInstance().createTempFile(StringDecoder.decode(""), true);
			
			FileTransferClient client = new FileTransferClient("", port);
			// The first pass downloads over TCP with compression on; the second pass, further
			// down, uses a new client with compression off, and both must produce identical
			// content and timestamps.
			client.compressed = true;
			boolean ret = client.downloadViaTcp(new ProgressTracker(false), targetFile, "", StringDecoder.decode(""), StringDecoder.decode(""));
			Assert.assertTrue(ret);
			String target = DigestUtils.hashFile(targetFile);
			String source = DigestUtils.hashFile(sourceFile);
			Assert.assertEquals(StringDecoder.decode("").concat(String.valueOf(sourceFile.length())).concat(StringDecoder.decode("")).concat(String.valueOf(targetFile.length())), source, target);
			Assert.assertEquals(targetFile.lastModified(), sourceFile.lastModified());
			// The temp target is deleted after each pass, so the second download starts from a
			// fresh file.
			targetFile.delete();

			targetFile = TempFileManager.getInstance().createTempFile(StringDecoder.decode(""), true);
			client = new FileTransferClient("", port);
			client.compressed = false;
			// Same download with compression off; every check is repeated.
			ret = client.downloadViaTcp(new ProgressTracker(false), targetFile, "", StringDecoder.decode(""), StringDecoder.decode(""));
			Assert.assertTrue(ret);
			target = DigestUtils.hashFile(targetFile);
			source = DigestUtils.hashFile(sourceFile);
			Assert.assertEquals(StringDecoder.decode("").concat(String.valueOf(sourceFile.length())).concat(StringDecoder.decode("")).concat(String.valueOf(targetFile.length())), source, target);
			Assert.assertEquals(targetFile.lastModified(), sourceFile.lastModified());
			targetFile.delete();

			
			server.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	
	@Test
	public void testCopyFileSmall() {
		
		int port = 4453;
		UdpServer server = new UdpServer(port, new BlockTransferServer());
		try {
			server.start(true);

			File smallerFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			FileTransferClient client = new FileTransferClient("", port);
			// Uploads a smaller file with the client's default settings first; the failure message
			// shows both sizes through formatSize.
			client.upload(new ProgressTracker(true), smallerFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			File targetFile = new File(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
			Assert.assertTrue(targetFile.exists());
			Assert.assertEquals(StringDecoder.decode("").concat(FileUtils2.formatSize(smallerFile.length())).concat(StringDecoder.decode("")).concat(FileUtils2.formatSize(targetFile.length())), DigestUtils.hashFile(smallerFile), DigestUtils.hashFile(targetFile));
			
			// With compression
			smallerFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			client = new FileTransferClient("", port);
			// The second upload turns compression on through the setter rather than the field, and
			// the stored file must still match byte for byte by digest.
			client.setCompressed(true);
			client.upload(new ProgressTracker(true), smallerFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			targetFile = new File(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
			Assert.assertTrue(targetFile.exists());
			Assert.assertEquals(StringDecoder.decode("").concat(FileUtils2.formatSize(smallerFile.length())).concat(StringDecoder.decode("")).concat(FileUtils2.formatSize(targetFile.length())), DigestUtils.hashFile(smallerFile), DigestUtils.hashFile(targetFile));
			
			server.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}

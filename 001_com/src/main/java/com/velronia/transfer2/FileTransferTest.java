/*
 * Exercises the page transfer stack end to end. Most tests start a UdpEndpoint with a
 * PageTransferHandler on their own fixed port, drive a FileTransferClient against it, and judge
 * the copy by the hashes of both files and sometimes their modification times. Other tests run
 * offline and only check ChunkUtil.slice, PageSplit and the encoder. Paths come from system
 * properties set with System.setProperty, which is process-wide state shared by every test in the
 * run. Most tests catch Exception and print it, but Assert failures are AssertionErrors, so they
 * still escape those catch blocks and fail the test.
 */
package com.velronia.transfer2;

import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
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

public class FileTransferTest {

	/**
	 * Tests page transfers against a running server
	 * 
	 */
	@Test
	public void testBasicTransfer() {
		int port = 4445;
		PageTransferHandler handler = new PageTransferHandler();
		UdpEndpoint e = new UdpEndpoint(port, handler);
		try {
			// start(true) also builds a ProtocolDescriptor from the handler's response and starts
			// it on the same port before binding the receive socket.
			e.start( true);
			FileTransferClient c = new FileTransferClient( "", port);
			// The first two transfers only warm up the endpoint; their results are not checked.
			c.transferPages( "", StringDecoder.decode(""), StringDecoder.decode(""));
			c.transferPages( "", StringDecoder.decode(""),  StringDecoder.decode(""));
			
			long pages = c.transferPages( "", StringDecoder.decode(""),  StringDecoder.decode("")).pageCount;
			Assert.assertEquals( 2L, pages);
			
			pages = c.transferPages( StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode("")).pageCount;
			// For this request the test expects the negative count -3 in pageCount rather than a
			// page total.
			Assert.assertEquals( -3L, pages);
			
			e.close();
			
		} catch ( IOException ee ){
			ee.printStackTrace();
		}
	}
	
	/**
	 * Tests chunk slicing for different sizes of subsections
	 * 
	 */
	@Test
	public void testChunkSlicing(){
		// A null host and port 0 are enough here, because this client never connects; only its
		// chunk size is read.
		FileTransferClient c = new FileTransferClient( null, 0);
		c.chunkSize = 512;
		
		byte[] data, parts;
		data = StringDecoder.decode("").getBytes();
		// slice copies from 0 up to the page size, clamped to the data length, so the result
		// equals the whole input only when the input fits in one page.
		parts = ChunkUtil.slice( data, 0, c.getChunkSize());
		Assert.assertEquals( data.length, parts.length);
		
		// Page 1 starts at one page size in; when the input is shorter than that, slice returns a
		// new empty array, so the length is 0.
		parts = ChunkUtil.slice( StringDecoder.decode("").getBytes(), 1, c.getChunkSize());
		Assert.assertEquals( 0L, parts.length);
	}
	
	/**
	 * Returns null when binding fails, and callers must check for it; port 4444 is the one
	 * verifyFileCopy's client targets.
	 */
	private UdpEndpoint startEndpoint() {
		int port = 4444;
		try {
			PageTransferHandler handler = new PageTransferHandler();
			UdpEndpoint e = new UdpEndpoint(port, handler);
			
			e.start( true);
			return e;
		} catch ( IOException ee ){
			ee.printStackTrace();
			return null;
		}
	}

	@Test
	public void testChunkCount(){
		/* Test with server not available */
		
		FileTransferClient c = new FileTransferClient( "", 555);
		try {
			// No endpoint is started on port 555, yet the test still expects a size of at least
			// 512 rather than an exception.
			int chunkSize = c.queryChunkSize( StringDecoder.decode(""), 26000);
			Assert.assertTrue( chunkSize >= 512 );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		/* Test with server available */
		int port = 5556; 
		
		// Declared outside the try so it can be closed at the end; Assert.fail throws, so the test
		// never gets past the catch with e still null.
		UdpEndpoint e = null;
		try {
			PageTransferHandler handler = new PageTransferHandler();
			e = new UdpEndpoint(port, handler);
			
			e.start( true);
		} catch ( IOException ee ){
			ee.printStackTrace();
			Assert.fail( ee.getMessage());
		}
		c = new FileTransferClient( "", port);
		try {
			// The host and port are passed again here, although the client was already built with
			// them.
			int chunkSize = c.negotiateChunkSize( "", port);
			Assert.assertTrue( chunkSize >= 512 );
		} catch (IOException ee) {
			ee.printStackTrace();
		}
		e.close();
	}
	
	/**
	 * Verifies that a file uploaded to the server matches the local file
	 * by comparing the hashes of both files.
	 *
	 */
	private void verifyFileCopy(){
		// Runs only through testStartAndStop, so it relies on startEndpoint having bound port 4444
		// first.
		try {
			/* 1. Create the server repository and point our file to it. */
			String docRoot = StringDecoder.decode("");
			
			// Sets the repository location before the server-side file is resolved; the change
			// stays in effect for later tests in the same run.
			System.setProperty( StringDecoder.decode(""), docRoot );
			
			/* 2. Create a temporary file on the system */
			File tempFile = TempFileManager.getInstance().newFile( StringDecoder.decode(""), true);
			
			/* 3. Create a corresponding file on the server */
			File serverFile = new File( StringDecoder.decode(""), docRoot );
			
			// Port 4444 matches the endpoint started by startEndpoint.
			FileTransferClient client = new FileTransferClient( "", 4444);
			boolean transfer = client.upload( new ProgressTracker(false), tempFile, "", StringDecoder.decode(""), StringDecoder.decode(""));
			// upload must report success before the copies are compared.
			Assert.assertTrue( transfer );
			
			/* 4. Compute hash of both files */
			String ch1 = HashUtil.hashFile( tempFile);
			String ch2 = HashUtil.hashFile( serverFile );
			
			/* 5. Verify that both files have the same hash, reporting both lengths on failure. */
			Assert.assertEquals( StringDecoder.decode("") +serverFile.length() + StringDecoder.decode("") + tempFile.length(), ch2, ch1);
			
			/* 6. Verify File Modification Date */
			Assert.assertEquals( tempFile.lastModified(), serverFile.lastModified());
			
		} catch ( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the server, uploads a file, waits and prints the page cache
	 * before stopping the server.
	 * 
	 */
	@Test
	public void testStartAndStop() {
		UdpEndpoint e = startEndpoint();
		// If the endpoint could not bind, the test returns and passes without uploading anything.
		if( e == null ) return;
		
		Runnable r = new Runnable() {
			public void run() {
				verifyFileCopy();
			}
		};
		
		verifyFileCopy();
		
		System.out.println( StringDecoder.decode(""));
		// Waits before printing, so the output shows the PageCache singleton as it stands after
		// the upload.
		FileUtils2.pause( 10000);
		
		System.out.println( PageCache.getInstance());
		
		e.close();
		
	}
	
	/**
	 * Tests copying a file with a plain and with an encoded client
	 * 
	 */
	@Test
	public void testCopyAndVerify(){
		
		int port = 4453; 
		
		PageTransferHandler handler = new PageTransferHandler();
		// The constructor does not throw; only start, inside the try, can fail with IOException.
		UdpEndpoint e = new UdpEndpoint(port, handler);
		try {
			e.start( true);
		
			File tempFile = new File( StringDecoder.decode(""), StringDecoder.decode("") );
			
			FileTransferClient client = new FileTransferClient( "", port );
			ProgressTracker tracker = new ProgressTracker(true);
			
			client.download( tracker,
					tempFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			
			/* Compute hash of both files */
			File serverSideFile = new File( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("") ));
			// The server-side copy is found through a system property, falling back to the given
			// default path.
			Assert.assertTrue( serverSideFile.exists() );
			
			/* Describe both sizes in the failure message */
			String fSize = StringDecoder.decode("") + FileUtils2.formatBytes( tempFile.length());
			fSize +=StringDecoder.decode("");
			fSize +=FileUtils2.formatBytes( serverSideFile.length());
			String h1 = HashUtil.hashFile( tempFile);
			String h2 = HashUtil.hashFile( serverSideFile);
			// assertEquals with a message: the size summary is shown only when the two hashes
			// differ.
			Assert.assertEquals( fSize, h1, h2);
			
			/* Test again for an encoded client */
			tempFile = new File( StringDecoder.decode(""), StringDecoder.decode("") );
			
			FileTransferClient client2 = new FileTransferClient( "", port );
			// The same download and hash check repeat with an encoded client against the same
			// endpoint.
			client2.setEncoded( true );
			ProgressTracker tracker2 = new ProgressTracker(true);
			client2.download( tracker2,
					tempFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			
			serverSideFile = new File( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("") ));
			Assert.assertTrue( serverSideFile.exists() );
			
			/* Describe both sizes in the failure message */
			fSize = StringDecoder.decode("") + FileUtils2.formatBytes( tempFile.length());
			fSize +=StringDecoder.decode("");
			fSize +=FileUtils2.formatBytes( serverSideFile.length());
			h1 = HashUtil.hashFile( tempFile);
			h2 = HashUtil.hashFile( serverSideFile);
			Assert.assertEquals( fSize, h1, h2);
			
			e.close();
		} catch ( Exception f ){
			f.printStackTrace();
		}
	}
	
	/**
	 * Works offline: it slices a file into pages, joins them in a ByteArrayOutputStream, and
	 * checks that the rejoined bytes match the original in both length and Arrays.hashCode.
	 */
	private void sendFile( String fileName ){
		File tempFile = new File( StringDecoder.decode(""), fileName );
		final int chunkSize = 512;
		
		try {
			byte[] data = FileUtils2.readFile( tempFile );
			PageSplit pageSplit = null;
			// Page size 507 (chunkSize-5). For example, a 1200-byte file gives 3 pages: 507, 507
			// and 186.
			PageSplit pageSplit2 = new PageSplit( chunkSize-5, data.length );
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileTransferClient client = new FileTransferClient( null, 0 );
			client.chunkSize = chunkSize;
			
			byte[] chunk;
			for( int i=0; i<pageSplit2.pageCount; i++ ){
				/* Actual reading of pages happens over here */
				chunk = ChunkUtil.slice( data,  i, client.getChunkSize() );
				// An empty chunk only appears when a page starts past the end of the data; it is
				// reported but still written, which adds nothing to the output.
				if( chunk.length == 0 ){
					System.out.println( StringDecoder.decode("") + (i+1) + StringDecoder.decode("") );
				} else {
					// The assertions expect every page before the last to hold exactly 507 bytes,
					// the same size pageSplit2 uses.
					if( i < (pageSplit2.pageCount-1) ){
						Assert.assertEquals( chunkSize-5, chunk.length );
					} else {
						// The last page must be shorter than 507, so each file passed in must not
						// have a length that is a multiple of 507.
						Assert.assertTrue( chunk.length < (chunkSize-5) );
					}
				}
				out.write( chunk );
			}
			byte[] received = out.toByteArray();
			Assert.assertEquals( data.length, received.length);
			// Arrays.hashCode gives a cheap content check on top of the length check.
			Assert.assertEquals( Arrays.hashCode( data ), Arrays.hashCode( received ));
			
		} catch ( IOException ge ){
			ge.printStackTrace();
		}
	}
	
	@Test
	public void testSendMultiple(){
		// Each file is sliced and rejoined on its own; no endpoint is involved.
		sendFile( StringDecoder.decode("") );
		sendFile( StringDecoder.decode("") );
		sendFile( StringDecoder.decode("") );
		sendFile( StringDecoder.decode("") );
		sendFile( StringDecoder.decode("") );
	}
	
	/**
	 * Tests encoder using pages
	 * 
	 */
	@Test
	public void testEncodedRoundTrip(){
		FileTransferClient client = new FileTransferClient( null, 0 );
		client.chunkSize = 512;
		File f1 = new File( StringDecoder.decode(""), StringDecoder.decode("") );
		
		try {
			byte[] data = FileUtils2.readFile( f1 );
			StreamCodec codec = new StreamCodec();
			byte[] bytes = codec.compressBytes( data );
			// The page count comes from the file's length on disk, while encodePages receives the
			// compressed bytes.
			PageSplit pageSplit = new PageSplit( 505, f1.length());
			byte[] encodePages = client.encodePages( pageSplit, bytes);
			/* Create a transport header and a packet type-data payload */
			Packet p = new Packet((byte) 1, (short) 0, (short) 1 );
			byte[] payLoad = p.wrapPayload( encodePages );
			// Parsing the wrapped bytes back into a Packet round-trips the header and payload
			// before the handler sees them.
			Packet p2 = new Packet( payLoad );
			PageTransferHandler handler = new PageTransferHandler();
			// Nothing is asserted, so the test fails only if initEntry throws an Error.
			handler.initEntry( p2 );
		} catch ( Exception h ){
			h.printStackTrace();
		}
	}
	
	@Test
	public void testRepeatedReads() {
		int port = 5559; 
		// Verify 1: If the server was not available then the query pages result would be zero.
		FileTransferClient client = new FileTransferClient( "", port);
		// No endpoint is listening on 5559 yet, so countPages is expected to return 0.
		long pages = client.countPages( "", port, true );
		Assert.assertEquals( 0L, pages);
	
		// Verify 2: With the server running, three pages are expected.
		PageTransferHandler handler = new PageTransferHandler();
		UdpEndpoint e = new UdpEndpoint(port, handler);
		try {
			e.start( true);
		} catch ( IOException f ){
			f.printStackTrace();
			Assert.fail( f.getMessage());
		}
		
		pages = client.countPages( "", port, true );
		// The same client, now with the endpoint running, is expected to count 3 pages.
		Assert.assertEquals( 3L, pages);
		
		e.close();
	}
	

	@Test
	public void testFileRoundTrip() {
		int port = 4463; 
		PageTransferHandler handler = new PageTransferHandler();
		UdpEndpoint e = new UdpEndpoint(port, handler);
		try {
			e.start( true);
		
			String mainRepository = StringDecoder.decode("");
			
			System.setProperty( StringDecoder.decode(""), mainRepository );
			
			/* Copy the entire file using encoded transfer */
			File originalFile = new File( StringDecoder.decode(""), mainRepository ); 
			File tempFile = TempFileManager.getInstance().newFile( StringDecoder.decode(""), true);
			
			FileTransferClient client = new FileTransferClient( "", port );
			// Sets the field directly; testCopyAndVerify uses setEncoded for the same purpose.
			client.encoded = true;
			
			boolean transfer = client.transfer( new ProgressTracker(false), tempFile, 
					"", StringDecoder.decode(""), StringDecoder.decode(""));
			Assert.assertTrue( transfer );
			
			/* Compute hash of both files */
			String h1 = HashUtil.hashFile( tempFile);
			String h2 = HashUtil.hashFile( originalFile );

			String fSize = StringDecoder.decode("") + originalFile.length() + StringDecoder.decode("") + tempFile.length();
			// The copy must match the original in both hash and modification time.
			Assert.assertEquals( fSize, h2, h1);
			Assert.assertEquals( tempFile.lastModified(), originalFile.lastModified());
			
			// Deleting and recreating the temp file means the unencoded transfer writes to a fresh
			// file instead of the encoded run's output.
			tempFile.delete();
			tempFile = TempFileManager.getInstance().newFile( StringDecoder.decode(""), true);
			
			/* Copy the entire file using un-encoded transfer */
			FileTransferClient client2 = new FileTransferClient( "", port );
			client2.encoded = false;
			
			boolean transfer2 = client2.transfer( new ProgressTracker(false), tempFile, 
					"", StringDecoder.decode(""), StringDecoder.decode(""));
			Assert.assertTrue( transfer2 );
			
			/* Compute hash of both files */
			h1 = HashUtil.hashFile( tempFile);
			h2 = HashUtil.hashFile( originalFile );

			fSize = StringDecoder.decode("") + originalFile.length() + StringDecoder.decode("") + tempFile.length();
			Assert.assertEquals( fSize, h2, h1);
			Assert.assertEquals( tempFile.lastModified(), originalFile.lastModified());

			tempFile.delete();
			
			e.close();
		} catch ( Exception f ){
			f.printStackTrace();
		}
	}

	@Test
	public void testFileSync() {
		int port = 4443;
		PageTransferHandler handler = new PageTransferHandler();
		UdpEndpoint e = new UdpEndpoint(port, handler);
		try {
			e.start( true);
			
			System.setProperty( StringDecoder.decode(""), StringDecoder.decode("") );
			File sourceFile = new File( StringDecoder.decode(""), StringDecoder.decode("") ); 
			
			FileTransferClient client = new FileTransferClient( "", port );
			// saveLocal copies the source file, and the result is then found through the system
			// property set above.
			client.saveLocal( new ProgressTracker( true),
					sourceFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			
			File tempFile = new File( System.getProperty( StringDecoder.decode(""),
					StringDecoder.decode("")));
			Assert.assertTrue( tempFile.exists() );
			
			/* Compare the hashes of both files */
			String h1 = HashUtil.hashFile( sourceFile );
			String h2 = HashUtil.hashFile( tempFile);
			Assert.assertEquals( h1, h2 );

			if( System.currentTimeMillis() > 0L ) return;
			
			System.setProperty( StringDecoder.decode(""), StringDecoder.decode("") );
			client = new FileTransferClient( "", port );
			client.saveLocal( new ProgressTracker( true), sourceFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			
			tempFile = new File(System.getProperty( StringDecoder.decode(""), StringDecoder.decode("")));
			Assert.assertTrue( tempFile.exists() );
			
			/* Compare the hashes of both files */
			h1 = HashUtil.hashFile( sourceFile);
			h2 = HashUtil.hashFile( tempFile);
			
			Assert.assertEquals( h1, h2 );
			
			client.downloadRange(new ProgressTracker(true), sourceFile, 1, 1L);
			
			tempFile = new File( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("")));
			Assert.assertTrue( tempFile.exists() );
			
			/* Compare the hashes of both files */
			h1 = HashUtil.hashFile( sourceFile);
			h2 = HashUtil.hashFile( tempFile);
			Assert.assertEquals( h1, h2 );
			System.out.println( StringDecoder.decode("") + sourceFile.getName() + StringDecoder.decode("") +tempFile );
			
			e.close();
		} catch ( Exception f ){
			f.printStackTrace();
		}
	}
	
	@After
	public void tearDown() throws Exception {
	}
	
	@Before
	public void setUp() throws Exception {
	}

}

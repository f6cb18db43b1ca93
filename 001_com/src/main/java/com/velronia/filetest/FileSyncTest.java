package com.velronia.filetest;

import com.velronia.delta.DeltaCodec;
import com.velronia.delta.VersionedId;
import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;
import unnamed.StringDecoder;

/**
 * 
 * 
 * This test case creates a source file and the following variants of it.
 * 
 * - a plain copy of the source file
 * - a copy without the 2nd and 3rd chunk that was read
 * - a copy with one additional record at the end
 * - a copy with an extra line at the start, after every 100 chunks and at the end
 * - a copy with the contents of another file inserted after 100 chunks and at the end
 * - a copy with the 6th chunk moved to the end (only created when missing)
 * 
 * The method of testing is simple. 
 * 
 * - The source file is split into blocks and the blocks are indexed.
 * - A variant gets analyzed against the index created for the source file.
 * - A delta file is then generated and is used to patch the source file to
 *   make it identical to the variant.
 *
 */
public class FileSyncTest extends TestCase {

	private File baseDir = new File( StringDecoder.decode(""));

	/**
	 * A file that contains 10,000 records.
	 */
	private File sourceFile = new File(baseDir, StringDecoder.decode(""));

	/**
	 * Unmodified copy of the source file.
	 */
	private File firstOutput = new File(baseDir, StringDecoder.decode(""));
	private File secondOutput = new File(baseDir, StringDecoder.decode(""));
	private File thirdOutput = new File(baseDir, StringDecoder.decode(""));
	private File fourthOutput = new File(baseDir, StringDecoder.decode(""));
	private File mergedOutput = new File(baseDir, StringDecoder.decode(""));
	private File fifthOutput = new File(baseDir, StringDecoder.decode(""));
	private File sixthOutput = new File(baseDir, StringDecoder.decode(""));

	private int chunkSize = 1000; 

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();

		/**
		 * Create 10,000 records. The second number of a record is
		 * increased every 20 records.
		 */
		if (! sourceFile.exists()){
			FileOutputStream fos = new FileOutputStream(sourceFile);
			for ( int i=0, modCount = 0; i < 10000; i++){
				if ( i > 0){
					if ( i * 50 % chunkSize == 0){
						modCount ++ ;
					}
				}
				fos.write( formatRecord( i + 1, modCount));
			}
			fos.close();
		}

		StringDecoder.decode("");
		String newLine = StringDecoder.decode("");
		
		if ( firstOutput.exists())
			firstOutput.delete();

		if ( secondOutput.exists())
			secondOutput.delete();

		if ( thirdOutput.exists())
			thirdOutput.delete();

		if ( fourthOutput.exists())
			fourthOutput.delete();

		if ( fifthOutput.exists())
			fifthOutput.delete();

		FileOutputStream fos6 = null;
		if ( ! sixthOutput.exists()){
			fos6 = new FileOutputStream(sixthOutput, false);
		}

		if ( mergedOutput.exists())
			mergedOutput.delete();
		
		// Deleting the files because this set up is invoked for
		// each test case and test cases might not be executed in certain
		// ways. 
		
		new File(baseDir, StringDecoder.decode("")).delete();
		new File(baseDir, StringDecoder.decode("")).delete();
		new File(baseDir, StringDecoder.decode("")).delete();

		FileInputStream fis = new FileInputStream(sourceFile);
		FileOutputStream fos1 = new FileOutputStream(firstOutput, false);
		FileOutputStream fos2 = new FileOutputStream(secondOutput, false);
		FileOutputStream fos3 = new FileOutputStream(thirdOutput, false);
		FileOutputStream fos4 = new FileOutputStream(fourthOutput, false);
		FileOutputStream fos5 = new FileOutputStream(fifthOutput, false);
		
		fos4.write( newLine.getBytes());
		bytesWritten += newLine.length();

		int read = 0;
		byte[] bytes = new byte[1024* 4];
		byte sixthLine[] = new byte[1024* 4];
		
		for (int line = 0; (read = fis.read(bytes)) != -1; line++) {

			// Skip the 2nd and 3rd chunk
			if (line < 1 || line >= 3)
				fos2.write(bytes, 0, read);

			// Write the uncompromised stream out.
			fos1.write(bytes, 0, read);

			fos3.write(bytes, 0, read);

			fos4.write(bytes, 0, read);
			
			fos5.write(bytes, 0, read);

			// Keep the 6th chunk so it can be appended at the end
			if (line == 5) {
				System.arraycopy(bytes, 0, sixthLine, 0, read);
			} else {
				if (fos6 != null)
					fos6.write(bytes, 0, read);
			}

			// Add a line after every 100 chunks
			if ((line + 1) % 100 == 0){
				fos4.write( newLine.getBytes());
				bytesWritten += newLine.length();
			}
					
			if (line + 1 == 100){
				fos5.write(FileUtils2.readBytes( new File( baseDir, StringDecoder.decode(""))));
			}

		}

		fos4.write( newLine.getBytes());
		bytesWritten += newLine.length();
		fos3.write( formatRecord( -1, -1));
		fos5.write(FileUtils2.readBytes( new File( baseDir, StringDecoder.decode(""))));
		if (fos6 != null){
			fos6.write(sixthLine);
		}

		fis.close();
		fos1.close();
		fos2.close();
		fos3.close();
		fos4.close();
		fos5.close();
		
		if (fos6 != null){
			fos6.close();
		}

	}

	
	/**
	 * 
	 * This is the most comprehensive test case for Synchronizing files. 
	 * 
	 */
	
	public void testFileIntegrity( ){
		
		int[] allButSixth = new int[]{
				1000, 1, 1, 1, 1, 1, 0, 1
		};
		
		int[] sixthAndLast = new int[]{
				1000, 0, 0, 0, 0, 0, 1, 1
		};
		
		int[] t = new int[]{
				1000, 1, 1, 1, 1, 1, 1, 1
		};
		
		assertEquals( StringDecoder.decode(""), sourceFile.length() + bytesWritten, fourthOutput.length());

		// Source File TestCase
		try {

			/**
			 * Loop through every single file and run some tests.
			 */

			boolean createIndex = true;
			
			DeltaCodec codec = new DeltaCodec();
			VersionedId[] blockInfo = codec.computeBlocks(sourceFile, chunkSize);
			Map masterNode = codec.indexBlocks(blockInfo);

			try {

				if (t[1] == 1) {

					codec.resetBlocks( masterNode);
					List insertId = codec.filterBlocks(masterNode, (byte) 3);
					codec.scanForMatches(firstOutput, masterNode, chunkSize, null, blockInfo.length, false, true);

					// Update the index with new scan results and then use it
					// to create delta files
					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));
					// Prepare the output
					FileOutputStream os1 = new FileOutputStream( new File( baseDir, StringDecoder.decode("")), false);
					BufferedOutputStream out = new BufferedOutputStream(os1);
					codec.writeDelta(firstOutput, new File(baseDir, StringDecoder.decode("")), masterNode, insertId, chunkSize, createIndex ? out : null);
					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));
					codec.patchFile(blockInfo, chunkSize, new File(baseDir, StringDecoder.decode("")), sourceFile, mergedOutput);
					out.close(); // because it was opened
					assertEquals(StringDecoder.decode(""), HashUtil.hashFile(firstOutput), HashUtil.hashFile(mergedOutput));

				}
				if (t[2] == 1) {

					codec.resetBlocks( masterNode);
					List insertId = codec.filterBlocks(masterNode, (byte) 3);
					codec.scanForMatches(secondOutput, masterNode, chunkSize, null, blockInfo.length, false, true);

					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));
					FileOutputStream os2 = new FileOutputStream(new File(baseDir, StringDecoder.decode("")), false);
					BufferedOutputStream out2 = new BufferedOutputStream(os2);
					codec.writeDelta(secondOutput, new File(baseDir, StringDecoder.decode("")), masterNode, insertId, chunkSize, createIndex ? out2 : null);

					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));
					out2.close(); // because it was opened
					codec.patchFile(blockInfo, chunkSize, new File(baseDir, StringDecoder.decode("")), sourceFile, mergedOutput);
					assertEquals(StringDecoder.decode(""), HashUtil.hashFile(secondOutput), HashUtil.hashFile(mergedOutput));

				}
				if (t[3] == 1) {

					codec.resetBlocks(masterNode);
					List insertId = codec.filterBlocks(masterNode, (byte) 3);
					codec.scanForMatches(thirdOutput, masterNode, chunkSize, null, blockInfo.length, false, true);

					
					FileOutputStream ft = new FileOutputStream(new File(baseDir, StringDecoder.decode("")), false);
					BufferedOutputStream out3 = new BufferedOutputStream(ft);
					
					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));
					codec.writeDelta(thirdOutput, new File(baseDir, StringDecoder.decode("")), masterNode, insertId, chunkSize, createIndex ? out3 : null);
					codec.patchFile(blockInfo, chunkSize, new File(baseDir, StringDecoder.decode("")), sourceFile, mergedOutput);
					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));

					out3.close(); // because it was opened
					assertEquals(StringDecoder.decode(""), HashUtil.hashFile(thirdOutput), HashUtil.hashFile(mergedOutput));
					
				}
				
				if (t[4] == 1) {

					codec.resetBlocks(masterNode);
					List insertId = codec.filterBlocks(masterNode, (byte) 3);
					codec.scanForMatches(fourthOutput, masterNode, chunkSize, null, blockInfo.length, false, true);

					FileOutputStream output4 = new FileOutputStream(new File(baseDir, StringDecoder.decode("")), false);
					BufferedOutputStream out4 = new BufferedOutputStream(output4);

					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));
					codec.writeDelta(fourthOutput, new File(baseDir, StringDecoder.decode("")), masterNode, insertId, chunkSize, createIndex ? out4 : null);
					codec.patchFile(blockInfo, chunkSize, new File(baseDir, StringDecoder.decode("")), sourceFile, mergedOutput);

					out4.close(); // because it was opened
					assertEquals(StringDecoder.decode(""), HashUtil.hashFile(fourthOutput), HashUtil.hashFile(mergedOutput));
				}

				if (t[5] == 1) {

					codec.resetBlocks(masterNode);
					List insertId = codec.filterBlocks(masterNode, (byte) 3);
					codec.scanForMatches(fifthOutput, masterNode, chunkSize, null, blockInfo.length, false, true);

					FileOutputStream os5 = new FileOutputStream(new File(baseDir, StringDecoder.decode("")), false);
					BufferedOutputStream out5 = new BufferedOutputStream(os5);
					codec.writeDelta(fifthOutput, new File(baseDir, StringDecoder.decode("")), masterNode, insertId, chunkSize, createIndex ? out5 : null);

					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));
					codec.patchFile(blockInfo, chunkSize, new File(baseDir, StringDecoder.decode("")), sourceFile, mergedOutput);
					out5.close(); // because it was opened
					assertEquals(StringDecoder.decode(""), HashUtil.hashFile(fifthOutput), HashUtil.hashFile(mergedOutput));
				}

				if (t[6] == 1) {

					codec.resetBlocks(masterNode);
					List insertId = codec.filterBlocks(masterNode, (byte) 3);
					codec.scanForMatches(sixthOutput, masterNode, chunkSize, null, blockInfo.length, false, true);

					FileOutputStream os6 = new FileOutputStream(new File(baseDir, StringDecoder.decode("")), false);
					BufferedOutputStream out6 = new BufferedOutputStream(os6);
					codec.writeDelta(sixthOutput, new File(baseDir, StringDecoder.decode("")), masterNode, insertId, chunkSize, createIndex ? out6 : null);
					codec.writeIndex(masterNode, new File(baseDir, StringDecoder.decode("")));

					out6.close(); // because it was opened
					codec.patchFile(blockInfo, chunkSize, new File(baseDir, StringDecoder.decode("")), sourceFile, mergedOutput);
					assertEquals(StringDecoder.decode(""), HashUtil.hashFile(sixthOutput), HashUtil.hashFile(mergedOutput));
				}
				if ( t[7] == 1){
					File fileA = new File( baseDir, StringDecoder.decode(""));
					File fileB = new File( baseDir, StringDecoder.decode(""));
					File fileC = new File( baseDir, StringDecoder.decode(""));
					if ( fileA.exists() && fileB.exists()){
						if ( fileC.exists()){
							fileC.delete();
						}
						long l = System.currentTimeMillis();
						VersionedId[] infoA = codec.computeBlocks(fileA, chunkSize);
						l = logElapsed(StringDecoder.decode("") + infoA.length + StringDecoder.decode("") + chunkSize + StringDecoder.decode("") , l);
						masterNode = codec.indexBlocks(infoA);
						l = logElapsed( StringDecoder.decode(""), l);
						List insertId = codec.filterBlocks(masterNode, (byte) 3);
						l = logElapsed(StringDecoder.decode(""), l);
						codec.scanForMatches(fileB, masterNode, chunkSize, null, infoA.length, false, true);
						l = logElapsed(StringDecoder.decode(""), l);
						FileOutputStream os7 = new FileOutputStream(new File(baseDir, StringDecoder.decode("")), false);
						BufferedOutputStream out7 = new BufferedOutputStream(os7);
						codec.writeDelta( fileB, new File( baseDir, StringDecoder.decode("")), masterNode, insertId, chunkSize, createIndex ? out7 : null);
						l = logElapsed(StringDecoder.decode(""), l);
						codec.writeIndex(masterNode, new File( baseDir, StringDecoder.decode("")));
						if ( createIndex) out7.close(); // because it was opened
						codec.patchFile( infoA, chunkSize, new File( baseDir, StringDecoder.decode("")), fileA, fileC);
						l = logElapsed(StringDecoder.decode(""), l);
						assertEquals( StringDecoder.decode(""), HashUtil.hashFile(fileB), HashUtil.hashFile(fileC));
						l = logElapsed(StringDecoder.decode(""), l);
					} else {
						System.out.println( StringDecoder.decode(""));
					}
				}
			} catch (AppException e) {
				fail( StringDecoder.decode("") + e.getMessage());
			}

		} catch (IOException ex) {
			fail( StringDecoder.decode("") + ex.getMessage());
		}

		
	}

	
	private byte[] formatRecord(int row, int mod) {
		return (StringDecoder.decode("") + FileUtils2.pad( "" + row, 10, '+') + FileUtils2.pad( "" + mod, 8, '#') + "\r\n").getBytes();
	}

	long bytesWritten = 0;
	/**
	 * Prints the time elapsed since the given start time.
	 * 
	 * @param msg Message
	 * @param l Start time in milliseconds
	 * @return Current Time
	 */
	private long logElapsed( String msg, long l) {
		
		System.out.println( msg + StringDecoder.decode("") + (System.currentTimeMillis() - l) + StringDecoder.decode(""));
		return System.currentTimeMillis();
	}

}

/*
 * Builds a generated source file and several altered copies of it in setUp, then checks in
 * testCopy that DeltaFile can rebuild each copy from the source. setUp writes the copies in one
 * pass over the source in 4096-byte reads, and records in bytesWritten how many bytes it inserted
 * into the fourth copy. Each section of testCopy computes block signatures of the source and scans
 * a copy against them. It then writes a delta, patches the source into expectedFile and compares
 * file hashes with the copy. A last section does the same for two files that must already exist in
 * the work directory, and prints timings.
 */
package com.velronia.filecopy;

import com.velronia.delta.BlockSignature;
import com.velronia.delta.DeltaFile;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class FileCopyTest extends TestCase {
	
	/**
	 * Block length used for signatures and deltas; setUp also uses it to decide when the second
	 * number on each generated line advances.
	 */
	private int chunkSize = 1000;
	/**
	 * Every file the tests read or write lives under this directory, so it must exist before setUp
	 * can open its first output stream.
	 */
	private File workDir = new File(StringDecoder.decode(""));
	private File sourceFile = new File(workDir, StringDecoder.decode(""));
	private File outputOne = new File(workDir, StringDecoder.decode(""));
	private File outputTwo = new File(workDir, StringDecoder.decode(""));
	private File outputThree = new File(workDir, StringDecoder.decode(""));
	private File outputFour = new File(workDir, StringDecoder.decode(""));
	/**
	 * Passed as the output of every patchFile call, so each section of testCopy overwrites it
	 * before comparing its hash with the copy under test.
	 */
	private File expectedFile = new File(workDir, StringDecoder.decode(""));
	private File outputFive = new File(workDir, StringDecoder.decode(""));
	private File outputSix = new File(workDir, StringDecoder.decode(""));

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The source is generated only when absent, so an existing one is reused unchanged across
		// runs.
		if (! sourceFile.exists()) {
			FileOutputStream fos = new FileOutputStream(sourceFile);
			int PAGE_COUNT = 10000;
			for(int i = 0, p = 0; i < PAGE_COUNT; i++) {
				if (i>0 && i*50 % chunkSize == 0) {
					p++;
				}
				fos.write(makeLine(i+1, p));
			}
			fos.close();
		}
		StringDecoder.decode("");
		String segment1 = StringDecoder.decode("");

		// Copies one to five and the expected file are removed so that each run writes them
		// afresh.
		if (outputOne.exists()) {
			outputOne.delete();
		}
		if (outputTwo.exists()) {
			outputTwo.delete();
		}
		if (outputThree.exists()) {
			outputThree.delete();
		}
		if (outputFour.exists()) {
			outputFour.delete();
		}
		if (outputFive.exists()) {
			outputFive.delete();
		}
		// Copy six is written only when it does not yet exist; an existing one is kept and fosSix
		// stays null, so every later write to it is skipped.
		FileOutputStream fosSix = null;
		if (!outputSix.exists()) {
			fosSix = new FileOutputStream(outputSix, false);
		}
		if (expectedFile.exists()) {
			expectedFile.delete();
		}
		new File(workDir, StringDecoder.decode("")).delete();
		new File(workDir, StringDecoder.decode("")).delete();
		new File(workDir, StringDecoder.decode("")).delete();

		FileInputStream fis = new FileInputStream(sourceFile);
		FileOutputStream fosOne = new FileOutputStream(outputOne, false);
		FileOutputStream fosTwo = new FileOutputStream(outputTwo, false);
		FileOutputStream fosThree = new FileOutputStream(outputThree, false);
		FileOutputStream fosFour = new FileOutputStream(outputFour, false);
		FileOutputStream fosFive = new FileOutputStream(outputFive, false);

		// Copy four starts with the segment. bytesWritten counts its characters, which equals the
		// bytes written only when each character encodes to one byte, and testCopy's length check
		// relies on that total.
		fosFour.write(segment1.getBytes());
		bytesWritten += segment1.length();
		// Holds the sixth read so it can be moved to the end of copy six.
		byte[] unchanged = new byte[4096];
		int i = 0;
		byte[] array = new byte[4096];
		while(true) {
			int numRead = fis.read(array);
			if (numRead == -1) {
				break;
			}
			if (i<1 || i>=3) {	// Skip the second and third chunks
				fosTwo.write(array, 0, numRead);
			}
			// Copies one, three, four and five get every read unchanged; they differ only in what
			// is inserted or appended around this loop.
			fosOne.write(array, 0, numRead);
			fosThree.write(array, 0, numRead);
			fosFour.write(array, 0, numRead);
			fosFive.write(array, 0, numRead);
			// The block at read index 5 is left out of copy six here and appended after the loop,
			// which moves it from near the start of the file to its end.
			if (i==5) {
				System.arraycopy(array, 0, unchanged, 0, numRead);
			} else {
				if (fosSix!=null)fosSix.write(array, 0, numRead);
			}
			i++;
			// After reads 100, 200 and so on, copy four gets another segment, each adding to
			// bytesWritten.
			if (i % 100 == 0) {
				fosFour.write(segment1.getBytes());
				bytesWritten += segment1.length();
			}
			// Only after the 100th read is a file's content inserted into copy five, at byte
			// offset 100*4096 when every earlier read returned 4096 bytes.
			if (i==100) {
				fosFive.write(FileUtils2.readFileBytes(new File(workDir, StringDecoder.decode(""))));
			}
		}
		
		// A closing segment completes copy four's extra bytes: one segment at the start, one per
		// 100 reads and one at the end.
		fosFour.write(segment1.getBytes());
		bytesWritten += segment1.length();
		
		// Copy three is the source plus one extra line built from -1 values.
		fosThree.write(makeLine(-1,-1));
		fosFive.write(FileUtils2.readFileBytes(new File(workDir, StringDecoder.decode(""))));
		// The whole 4096-byte buffer is appended, not just the count returned by that read.
		if (fosSix!=null)fosSix.write(unchanged);

		fis.close();
		fosOne.close();
		fosTwo.close();
		fosThree.close();
		fosFour.close();
		fosFive.close();
		if (fosSix!=null)fosSix.close();
		
	}
	
	/**
	 * Builds one line from a prefix, the line number passed through FileUtils2.pad with 10 and
	 * '+', the group number with 8 and '#', and CRLF, encoded with the platform default charset.
	 */
	private byte[] makeLine(int i, int p) {
		return (StringDecoder.decode("") +  
			FileUtils2.pad(i+"", 10, '+') + FileUtils2.pad(p+"", 8, '#') + 
			"\r\n").getBytes();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public FileCopyTest() {
		super();
	}
	
	/**
	 * Bytes setUp inserted into copy four; JUnit 3 runs each test method on a new instance, so it
	 * starts at zero for each setUp.
	 */
	long bytesWritten = 0l;
	
	public void testCopy() {
		
		// When true, each createDelta call gets an output stream for delta data; when false it
		// gets null.
		boolean writeFileData = true;
		int toCheck[] = {chunkSize, 1, 1, 1, 1, 1, 1, 1};
			// Entry 0 is the chunk size, the others switch the individual tests on
		
		// Length of output file four equals the source length plus the inserted segments
		assertEquals(StringDecoder.decode(""), sourceFile.length() + bytesWritten, outputFour.length());
		// 1. Build signatures of the source file.
		BlockSignature[] signatures = null;
		try {
			DeltaFile deltaFile = new DeltaFile();
			// One signature per chunkSize block of the source; the array and its length are passed
			// to every scan and patch in the first six sections.
			signatures = deltaFile.computeSignatures(sourceFile, chunkSize);
			// This grouped map is shared by the first six sections, each of which calls
			// finishRecords on it before filtering and scanning a different copy into it.
			Map mapOfParentRecords = deltaFile.groupByChecksum(signatures);
			try {
				if(toCheck[1]==1) {
					deltaFile.finishRecords(mapOfParentRecords);
					// Records are filtered with the code 3, and the returned list goes to
					// createDelta together with the map.
					List list =  deltaFile.filterRecords(mapOfParentRecords, (byte) 3);
					deltaFile.scanSource(outputOne, mapOfParentRecords, chunkSize, null, signatures.length, false, true);
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					FileOutputStream fosOne = new FileOutputStream(new File(workDir, StringDecoder.decode("")), false);
					BufferedOutputStream bosOne = new BufferedOutputStream(fosOne); 
					// Writes the delta for copy one; patchFile then applies it to the source to
					// produce expectedFile, whose hash must match copy one's.
					deltaFile.createDelta(outputOne, new File(workDir, StringDecoder.decode("")), mapOfParentRecords, list, chunkSize, writeFileData?bosOne:null);
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					deltaFile.patchFile(signatures, chunkSize, new File(workDir, StringDecoder.decode("")), sourceFile, expectedFile);
					bosOne.close();
					assertEquals(StringDecoder.decode(""), 
							DigestUtils.hashFile(outputOne), DigestUtils.hashFile(expectedFile));
				}
				
				if(toCheck[2]==1) {
					deltaFile.finishRecords(mapOfParentRecords);
					List list =  deltaFile.filterRecords(mapOfParentRecords, (byte) 3);
					// Copy two lacks two of the source's 4096-byte reads, so the delta must
					// reproduce that gap.
					deltaFile.scanSource(outputTwo, mapOfParentRecords, chunkSize, null, signatures.length, false, true);
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					FileOutputStream fosTwo = new FileOutputStream(new File(workDir, StringDecoder.decode("")), false);
					BufferedOutputStream bosTwo = new BufferedOutputStream(fosTwo); 
					deltaFile.createDelta(outputTwo, new File(workDir, StringDecoder.decode("")), mapOfParentRecords, list, chunkSize, writeFileData?bosTwo:null);
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					bosTwo.close();
					deltaFile.patchFile(signatures, chunkSize, new File(workDir, StringDecoder.decode("")), sourceFile, expectedFile);
					assertEquals(StringDecoder.decode(""), 
							DigestUtils.hashFile(outputTwo), DigestUtils.hashFile(expectedFile));
				}
				
				if(toCheck[3]==1) {
					deltaFile.finishRecords(mapOfParentRecords);
					List list =  deltaFile.filterRecords(mapOfParentRecords, (byte) 3);
					// Copy three ends with one extra line after all the source bytes.
					deltaFile.scanSource(outputThree, mapOfParentRecords, chunkSize, null, signatures.length, false, true);
					FileOutputStream fosThree = new FileOutputStream(new File(workDir, StringDecoder.decode("")), false);
					BufferedOutputStream bosThree = new BufferedOutputStream(fosThree); 
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					deltaFile.createDelta(outputThree, new File(workDir, StringDecoder.decode("")), mapOfParentRecords, list, chunkSize, writeFileData?bosThree:null);
					deltaFile.patchFile(signatures, chunkSize, new File(workDir, StringDecoder.decode("")), sourceFile, expectedFile);
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					bosThree.close();
					assertEquals(StringDecoder.decode(""), 
							DigestUtils.hashFile(outputThree), DigestUtils.hashFile(expectedFile));
				}
				
				if(toCheck[4]==1) {
					deltaFile.finishRecords(mapOfParentRecords);
					List list =  deltaFile.filterRecords(mapOfParentRecords, (byte) 3);
					// Copy four has the segment inserted at its start, after every 100 reads and
					// at its end, so the scan must find source blocks at offsets that differ from
					// the source.
					deltaFile.scanSource(outputFour, mapOfParentRecords, chunkSize, null, signatures.length, false, true);
					FileOutputStream fosFour = new FileOutputStream(new File(workDir, StringDecoder.decode("")), false);
					BufferedOutputStream bosFour = new BufferedOutputStream(fosFour); 
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					deltaFile.createDelta(outputFour, new File(workDir, StringDecoder.decode("")), mapOfParentRecords, list, chunkSize, writeFileData?bosFour:null);
					deltaFile.patchFile(signatures, chunkSize, new File(workDir, StringDecoder.decode("")), sourceFile, expectedFile);
					bosFour.close();
					assertEquals(StringDecoder.decode(""), 
							DigestUtils.hashFile(outputFour), DigestUtils.hashFile(expectedFile));
				}
				
				if(toCheck[5]==1) {
					deltaFile.finishRecords(mapOfParentRecords);
					List list =  deltaFile.filterRecords(mapOfParentRecords, (byte) 3);
					// Copy five has one file's content inserted after the 100th read and another
					// file's content appended.
					deltaFile.scanSource(outputFive, mapOfParentRecords, chunkSize, null, signatures.length, false, true);
					FileOutputStream fosFive = new FileOutputStream(new File(workDir, StringDecoder.decode("")), false);
					BufferedOutputStream bosFive = new BufferedOutputStream(fosFive); 
					deltaFile.createDelta(outputFive, new File(workDir, StringDecoder.decode("")), mapOfParentRecords, list, chunkSize, writeFileData?bosFive:null);
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					deltaFile.patchFile(signatures, chunkSize, new File(workDir, StringDecoder.decode("")), sourceFile, expectedFile);
					bosFive.close();
					assertEquals(StringDecoder.decode(""), 
							DigestUtils.hashFile(outputFive), DigestUtils.hashFile(expectedFile));
				}
				
				if(toCheck[6]==1) {
					deltaFile.finishRecords(mapOfParentRecords);
					List list =  deltaFile.filterRecords(mapOfParentRecords, (byte) 3);
					// Copy six has its sixth read moved to the end, or is whatever file was
					// already there when setUp ran.
					deltaFile.scanSource(outputSix, mapOfParentRecords, chunkSize, null, signatures.length, false, true);
					FileOutputStream fosSix = new FileOutputStream(new File(workDir, StringDecoder.decode("")), false);
					BufferedOutputStream bosSix = new BufferedOutputStream(fosSix); 
					deltaFile.createDelta(outputSix, new File(workDir, StringDecoder.decode("")), mapOfParentRecords, list, chunkSize, writeFileData?bosSix:null);
					deltaFile.saveRecords(mapOfParentRecords, new File(workDir, StringDecoder.decode("")));
					bosSix.close();
					deltaFile.patchFile(signatures, chunkSize, new File(workDir, StringDecoder.decode("")), sourceFile, expectedFile);
					assertEquals(StringDecoder.decode(""), 
							DigestUtils.hashFile(outputSix), DigestUtils.hashFile(expectedFile));
				}
				
				// Compares two files that must already exist in workDir, builds its own signatures
				// and map instead of the shared ones, and logs the time of each step.
				if(toCheck[7]==1) {
					
					File file1 = new File(workDir, StringDecoder.decode(""));
					File file2 = new File(workDir, StringDecoder.decode("")); 
					File file3 = new File(workDir, StringDecoder.decode(""));
					// If either input is missing, the test prints a message and returns, so it
					// passes without checking this pair.
					if (!file1.exists() || !file2.exists()) {
						System.out.println(StringDecoder.decode(""));
						return;
					}
					// file3 receives the patched result and is removed first so no earlier output
					// remains.
					if(file3.exists()) file3.delete();
					boolean logTimers = true;
					boolean useBuffering = true;
					long start = System.currentTimeMillis();
					long previous = start;
					BlockSignature signatures2[] = deltaFile.computeSignatures(file1 , chunkSize);
					if (logTimers) previous = logElapsed(StringDecoder.decode("") + signatures2.length +
							StringDecoder.decode("") + chunkSize + StringDecoder.decode(""), previous);
					
					Map mapOfParentRecordsNew = deltaFile.groupByChecksum(signatures2);
					if (logTimers) previous = logElapsed(StringDecoder.decode(""), previous);

					List removedRecords = deltaFile.filterRecords(mapOfParentRecordsNew, (byte) 3);
					if (logTimers) previous = logElapsed(StringDecoder.decode(""), previous);

					deltaFile.scanSource(file2, mapOfParentRecordsNew, chunkSize, null, signatures2.length, false, true);
					if (logTimers) previous = logElapsed(StringDecoder.decode(""), previous);
					
					FileOutputStream fosSeven = new FileOutputStream(new File(workDir, StringDecoder.decode("")), false);
					BufferedOutputStream bosSeven = new BufferedOutputStream(fosSeven); 

					// The nested condition picks the buffered stream, the raw stream, or null when
					// no delta data is to be written.
					deltaFile.createDelta(file2, new File(workDir, StringDecoder.decode("")), mapOfParentRecordsNew, removedRecords, chunkSize, 
							writeFileData ? useBuffering ? bosSeven : fosSeven : null); 
					if (logTimers) previous = logElapsed(StringDecoder.decode(""), previous);

					deltaFile.saveRecords(mapOfParentRecordsNew, new File(workDir, StringDecoder.decode("")));
					// Closing the buffered stream also closes fosSeven beneath it.
					if (useBuffering && writeFileData) bosSeven.close();
					
					
					deltaFile.patchFile(signatures2, chunkSize, new File(workDir, StringDecoder.decode("")), file1, file3);
					if (logTimers) previous = logElapsed(StringDecoder.decode(""), previous);

					assertEquals(StringDecoder.decode(""), 
							DigestUtils.hashFile(file2), DigestUtils.hashFile(file3));
					if (logTimers) previous = logElapsed(StringDecoder.decode(""), previous);

				}
				
			} catch (ErrorCodeException exp) {
				// A failure reported by the delta routines ends the test with its message.
				fail(StringDecoder.decode("") + exp.getMessage());
			}
		} catch (IOException exp) {
			// I/O failures while reading or writing any file fail the test the same way.
			fail(StringDecoder.decode("") + exp.getMessage());
		}
	}

	/**
	 * Prints the milliseconds since previousTime and returns a timestamp taken after printing, so
	 * the next interval leaves out the print; previousTime 1000 and now 1250 print 250.
	 */
	private long logElapsed(String message, long previousTime) {
		long now = System.currentTimeMillis();
		long elapsed = now - previousTime;
		System.out.println(message + StringDecoder.decode("") + elapsed + StringDecoder.decode(""));
		previousTime = System.currentTimeMillis();
		return previousTime;
	}


}

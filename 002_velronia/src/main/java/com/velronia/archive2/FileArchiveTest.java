/*
 * Tests FileArchiver in two ways. It builds a header block from a caller-supplied metadata map,
 * and it runs archive-and-restore cycles. In each cycle a source file gets a fixed modification
 * time and is archived with or without compression. The source is then deleted and recreated by
 * readHeaders from the archive. The restored file's existence and modification time are checked,
 * as is the archive length when compression is off.
 */
package com.velronia.archive2;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.fileops.FileInspector;
import com.velronia.fileops.FileOperations;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileArchiveTest extends TestCase {

	public void testArchiveNamesAndHeaders() {

		File fileRoot    = new File(StringDecoder.decode("")); 
		File fileSource  = new File(fileRoot, StringDecoder.decode(""));
		
		FileArchiver archiver = new FileArchiver();
		String strHeaders = null;
		Map<String, String> metadata = new HashMap<String, String>();
		String strData = StringDecoder.decode("");
		metadata.put(StringDecoder.decode(""), strData);
		metadata.put(StringDecoder.decode(""), ""+strData.length());
		// buildHeaderBlock adds its own entries into the passed map; the test only checks that
		// some text came back.
		assertNotNull(strHeaders = archiver.buildHeaderBlock(fileSource, metadata, false));
		assertTrue(strHeaders.length() > 0);
	}
	
	public void testArchiveCycles() {
		
		File fileRoot = new File(StringDecoder.decode(""));
		
		FileArchiver archiver = new FileArchiver();
		
		File fileSource           = new File(fileRoot, StringDecoder.decode(""));
		File fileDestination      = new File(fileRoot, StringDecoder.decode(""));
		// getContentType ignores its argument and returns timestamp, five random characters and
		// idSuffix. The helper's parameter order puts this name in its archive slot, so the
		// archive name carries the suffix that readHeaders checks.
		File fileCompressedTarget = new File(fileRoot, archiver.getContentType(fileSource));
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, true);
		
		fileSource                = new File(fileRoot, StringDecoder.decode(""));
		fileDestination           = new File(fileRoot, StringDecoder.decode(""));
		fileCompressedTarget      = new File(fileRoot, archiver.getContentType(fileSource));
		// Cycles on the same names alternate the compression flag. Each cycle deletes its archive
		// and leaves the restored source in place for the next one.
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, false);
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, true);
		
		fileSource = new File(fileRoot, StringDecoder.decode(""));
		fileDestination = new File(fileRoot, StringDecoder.decode(""));
		fileCompressedTarget = new File(fileRoot, archiver.getContentType(fileSource));
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, true);
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, false);		
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, true);
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, false);
		
		fileSource = new File(fileRoot, StringDecoder.decode(""));
		fileDestination = new File(fileRoot, StringDecoder.decode(""));
		fileCompressedTarget = new File(fileRoot, archiver.getContentType(fileSource));
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, true);		
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, false);

		fileSource = new File(fileRoot, StringDecoder.decode(""));
		fileDestination = new File(fileRoot, StringDecoder.decode(""));
		fileCompressedTarget = new File(fileRoot, archiver.getContentType(fileSource));
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, false);		
		checkArchiveCycle(fileSource, fileDestination, fileCompressedTarget, true);
		
		
	}
	
	private void checkArchiveCycle(File fileSource, File fileCompressedTarget, File fileDestination, boolean archiveCompressed) {
		
		// Only when the source is missing does copyFile run, with the second parameter and the
		// source, so archiving has input.
		if (!fileSource.exists()) {
			FileOperations fileInspector = FileInspector.selectImplementation();
			fileInspector.copyFile(fileCompressedTarget, fileSource);
		}
		
		// Set before the headers are built, so the restored time can be compared with this known
		// value.
		long ts = new GregorianCalendar(2021, 1, 1, 12, 15).getTimeInMillis();
		fileSource.setLastModified(ts);
		
		if (fileDestination.exists()) {
			fileDestination.delete();
		}
		
		FileArchiver archiver = new FileArchiver();
		String strHeadersWrittenToArchive = "";
		
		try {
			// writeCompressed may turn compression off for skipped extensions, so the exact length
			// check below runs only when compression was not requested.
			strHeadersWrittenToArchive = archiver.buildHeaderBlock(fileSource, null, archiveCompressed);
			archiver.writeCompressed(fileSource, null, fileDestination, archiveCompressed);
		} catch (ErrorCodeException e) {
			fail(e.getMessage());
		}
		
		// Make sure the file has been written
		assertTrue(fileDestination.exists());
		if (!archiveCompressed) {
			// Uncompressed, the archive is the header text then the raw bytes; a 40-character
			// header and 100-byte source give 140.
			assertEquals(strHeadersWrittenToArchive.length()+fileSource.length(), fileDestination.length());
		}
		
		// Remove the original file and then restore it; Coming out of the 
		// restoration, the fileSource should be available
		fileSource.delete();
		// readHeaders refuses to restore over an existing file, which is why the source was
		// deleted first.
		try {
			archiver.readHeaders(fileDestination);
		} catch (ErrorCodeException e) {
			fail(e.getMessage());
		}
		
		assertTrue(fileSource.exists());
		assertEquals(ts, fileSource.lastModified());
		
		
		fileDestination.delete();
	}

	protected void setUp() throws Exception {
		super.setUp();
	}



	protected void tearDown() throws Exception {
		super.tearDown();
	}
	


}

package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import com.velronia.common.error.AppException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileUtilsTest extends TestCase {
	
	private ZipArchiver archiver = null;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		archiver = new ZipArchiver(StringDecoder.decode(""), true);
		archiver.setUseRelativePaths(false);
		archiver.addDirectoryMatching(StringDecoder.decode(""), StringDecoder.decode(""));
		archiver.finish();
	}
	
	public void testResolvePath() throws AppException {
		String zipFileFullName = StringDecoder.decode("");
		String targetDir = StringDecoder.decode("");
		String nameTosearch = StringDecoder.decode("");
		int ret = ZipArchiver.extractNamed(zipFileFullName, targetDir, nameTosearch);
		assertEquals(StringDecoder.decode(""), 1, ret);
		File dbFile = new File(StringDecoder.decode(""), nameTosearch);
		File actual = new File(targetDir, nameTosearch);
		assertEquals(HashUtil.hashFile(dbFile), HashUtil.hashFile(actual));
	}
	
	@Override
	protected void tearDown() throws Exception {
		archiver = null;
		super.tearDown();
		new File(StringDecoder.decode("")).delete();
	}

	public void testCopyFile() {
		
		File dbFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		File xzip = TempFileHelper.getInstance().newTempFile();

		try {
			ZipArchiver.zipFile(dbFile, xzip);
			assertTrue(ZipArchiver.hasEntry(xzip, StringDecoder.decode("")));
		} catch (AppException e) {
			fail(e.getMessage());
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

	public void testCountAndIterate() {
		
		File xFindZip = new File(StringDecoder.decode(""), StringDecoder.decode(""));		
		FileInputStream fis = null;
		File dataDir = new File(StringDecoder.decode(""));
		try {
			File[] list = dataDir.listFiles();
			int dataFilesCount = 0;
			for (  File x : list ) {
				if ( x.getName().endsWith(StringDecoder.decode("")) ) {
					dataFilesCount++;
				}
			}

			fis = new FileInputStream(xFindZip);
			BufferedInputStream bis = new BufferedInputStream(fis);
			List<LicenseInfo> myList = ZipArchiver.listArchive(bis);
			assertEquals(dataFilesCount, myList.size());
			bis.close();
			
		} catch (Throwable e) {
			fail(e.getMessage());
		}

		try {
			System.out.println(StringDecoder.decode(""));
			List<LicenseInfo> myList = ZipArchiver.listArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listCompressedArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listSevenZipArchive(new File(StringDecoder.decode(""), StringDecoder.decode("")));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
		} catch (Throwable e) {
			fail(e.getMessage());
		}
	}
	
	public void testRoundTrip() {
		File dbFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		try {
			
			byte[] input  = FileUtils2.readFileBytes(dbFile);
			byte[] compressed = ZipArchiver.deflate(input);
			assertTrue(input.length > compressed.length);
			byte[] uncompressed = ZipArchiver.inflate(compressed);
			assertTrue(Arrays.equals(uncompressed, input));
			
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}
}

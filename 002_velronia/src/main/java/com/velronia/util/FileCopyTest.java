/*
 * Checks that Base64Files can round-trip binary data. f1 is encoded into f2 and converted back
 * into f3, and the bytes of f1 and f3 are compared one by one. The same source is then split into
 * parts of 5*1024 each, each part is converted back through a fresh temporary file from
 * TempFileManager, and the joined bytes must equal f3. A mismatch reports its position counting
 * from one.
 */
package com.velronia.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class FileCopyTest extends TestCase {

	/**
	 * Test that binary copy works properly
	 */
	public void testCopyFile(){

		File 
			f1 = new File(StringDecoder.decode("")), 
			f2 = new File(StringDecoder.decode("")), 
			f3 = new File(StringDecoder.decode(""));  

		try {
			Base64Files.encodeFile(f1, f2);
			Base64Files.convertFile(f2, f3);

			byte 
				b1[] = FileUtils2.readBytes(f1),  
				b3[] = FileUtils2.readBytes(f3);  

			// Just to be sure, let's check them all.			
			assertEquals(b1.length, b3.length);
			for (int i=0; i<b1.length; i++)
				if (b1[i] != b3[i])
					fail(new StringBuilder(StringDecoder.decode("")).append(i+1).toString());

			// Let's split the file
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			long parts = 0;
			// splitFile returns how many numbered parts it wrote; the loop below rebuilds each
			// part's name from f2's absolute path, a suffix and an index running from 1 up to that
			// count.
			parts = Base64Files.splitFile(f1, f2, 5*1024);
			for (int i=1; i<=parts; i++){
				File f = new File(new StringBuilder(String.valueOf(f2.getAbsolutePath()))
				.append(StringDecoder.decode("")).append(i).toString());
				File f_2 = TempFileManager.getInstance().createUniqueTempFile();
				Base64Files.convertFile(f, f_2);
				byte b[] = FileUtils2.readBytes(f_2);
				baos.write(b);
				// Each temporary output is deleted once its bytes are in the buffer.
				f_2.delete();
			}

			byte b3a[] = baos.toByteArray();
			// Let's check the split file
			assertEquals(b3a.length, b3.length);
			for (int i=0; i<b3a.length; i++)
				if (b3a[i] != b3[i])
					fail(new StringBuilder(StringDecoder.decode("")).append(i+1).toString());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}

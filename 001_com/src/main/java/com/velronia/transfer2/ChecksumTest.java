/*
 * Reads a file, runs its bytes through StreamCodec.compressBytes and expects exactly 16 bytes
 * back, whatever the input's size. If reading throws IOException, the trace is printed and the
 * test still passes.
 */
package com.velronia.transfer2;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class ChecksumTest {
	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testChecksumLength(){
		File f1 = new File( StringDecoder.decode(""), StringDecoder.decode("") );
		
		try {
			byte[] data = FileUtils2.readFileBytes( f1 );
			StreamCodec codec = new StreamCodec();
			byte[] bytes = codec.compressBytes( data );
			Assert.assertEquals( 16L, bytes.length );
		} catch ( IOException i ){
			i.printStackTrace();
		}
		
	}
	
	
	@After
	public void tearDown() throws Exception {
	}

}

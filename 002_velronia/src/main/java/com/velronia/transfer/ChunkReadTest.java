package com.velronia.transfer;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ChunkReadTest {


	private void verifyChunks(String name) {
		File file = new File( unnamed.A.j(""), name);
		try {
			
			ChunkReader cr = new ChunkReader(file);

			long chunks = cr.getChunkCount();

			for (int index = 0; index < chunks; index++) {
				byte[] buffer = cr.readChunk();
				if (index < chunks -1 || file.length() == cr.getChunkSize()) {
					Assert.assertEquals(20971520L, buffer.length);
				}
				System.out.println( unnamed.A.j("") + (index + 1) + unnamed.A.j("") + buffer.length);
			}

		} catch (IOException e) {
			Assert.fail(e.getMessage());
		}
		
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testReadChunks() {
		verifyChunks(unnamed.A.j(""));
	}
}

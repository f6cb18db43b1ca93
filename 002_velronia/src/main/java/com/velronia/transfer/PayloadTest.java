package com.velronia.transfer;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class PayloadTest {



	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testGeneratedLengths() {
		
		Assert.assertEquals (5, new SequenceGenerator().generateSequence((short) 5, 5).length);
		Assert.assertEquals (12, new SequenceGenerator().generateSequence((short) 5, 12).length);
		Assert.assertEquals (25, new SequenceGenerator().generateSequence((short) 5, 25).length);
		Assert.assertEquals (29, new SequenceGenerator().generateSequence((short) 5, 29).length);
		Assert.assertEquals (5000, new SequenceGenerator().generateSequence((short) 505, 5000).length);
		Assert.assertEquals (20971520, new SequenceGenerator().generateSequence((short) 505, 20971520).length);
	}
	
	@Test
	public void testWriteToFile() {
		String folder = (StringDecoder.decode(""));
		String filename = (StringDecoder.decode(""));
		File file = new File (folder, filename);
		
		new SequenceGenerator().writeSequence(file, (short) 505, 20971520);
		
		Assert.assertEquals ((long)20971520, file.length());
	}

}

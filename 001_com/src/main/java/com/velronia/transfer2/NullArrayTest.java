package com.velronia.transfer2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class NullArrayTest {

	@Test
	public void testNullArrays() 
	{
		byte[][] b = new byte[2][];
		for (byte[] t : b)
		{
			if (t == null)
				System.out.println (StringDecoder.decode(""));
			else
				System.out.println (StringDecoder.decode(""));
		}
	}

	@Before
	public void setUp() throws Exception {
		
	}

	@After
	public void tearDown() throws Exception {
		
	}

}

package com.velronia.transfer2;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class FileChunkTest 
{
	@Before
	public void setUp() throws Exception 
	{

	}

	@Test
	public void testChunkLengths() 
	{
		Assert.assertEquals (5, new PageDataWriter().buildPattern ((short)5, 5).length);
		Assert.assertEquals (12, new PageDataWriter().buildPattern ((short)5, 12).length);
		Assert.assertEquals (25, new PageDataWriter().buildPattern ((short)5, 25).length);
		Assert.assertEquals (29, new PageDataWriter().buildPattern ((short)5, 29).length);
		Assert.assertEquals (5000, new PageDataWriter().buildPattern ((short)505, 5000).length);
		Assert.assertEquals (20971520, new PageDataWriter().buildPattern ((short)505, 20971520).length);
	}

	@After
	public void tearDown() throws Exception
	{
		
	}

	@Test
	public void testWriteFile () 
	{
		File f = new File (StringDecoder.decode(""), StringDecoder.decode(""));
		new PageDataWriter().writeTo (f, (short)505, 20971520);
		Assert.assertEquals (20971520, f.length());
	}

}

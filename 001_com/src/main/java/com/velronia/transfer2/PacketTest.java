package com.velronia.transfer2;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.velronia.errors.ConfigException;

import unnamed.StringDecoder;

public class PacketTest 
{
	@After
	public void tearDown() throws Exception 
	{

	}

	@Test
	public void testPacketRoundTrip() 
	{
		short TYPE = 50;
		short SEQ  = 5000;
		short FLAG = 500;
		
		Packet p = new Packet ((byte)TYPE, SEQ, FLAG);
		byte[] b = p.toBytes();
		
		Packet pp;
		try 
		{
			pp = new Packet (b);
	        Assert.assertEquals (TYPE, pp.type);
	        Assert.assertEquals (SEQ,  pp.sequence);
	        Assert.assertEquals (FLAG, pp.flags);
		} 
		catch (ConfigException e) 
		{
			Assert.fail(e.getMessage());
			return;
		}

		String m = StringDecoder.decode("");
		b = pp.wrapPayload(m.getBytes(StandardCharsets.UTF_8));
		try 
		{
			pp = new Packet (b);		
			String to = new String (pp.getPayload(), StandardCharsets.UTF_8);
			Assert.assertEquals(StringDecoder.decode(""), to);
			
		} 
		catch (ConfigException e) 
		{
			Assert.fail(e.getMessage());
			return;
		}
		
	}

	@Before
	public void setUp() throws Exception 
	{
		
	}

}

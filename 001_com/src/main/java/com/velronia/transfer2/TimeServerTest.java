package com.velronia.transfer2;

import com.velronia.util.ByteUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.SocketClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class TimeServerTest {

	int port = 4445;
	
	@Test
	public void testUdpTimeRequest() 
	{
		UdpHandler udpHandler = new UdpHandler ()
		{
			@Override
			public SocketHandlerFactory createResponse() 
			{
				return new SocketHandlerFactory ();
			}

			@Override
			public void handlePacket(DatagramSocket ds, DatagramPacket dp) throws IOException 
			{
				byte[] b = dp.getData ();
				System.out.println (new StringBuilder (StringDecoder.decode("")).append(b.length).append(StringDecoder.decode("")).append(b[b.length - 1]).toString ());
			}
		};
		
		UdpEndpoint se = new UdpEndpoint (port, udpHandler);
		try 
		{
			se.start (true);
		} 
		catch (IOException e) 
		{
			Assert.fail (e.getMessage());
		}
		
		SocketClient sc = new SocketClient ();
		
		byte[] request = ByteUtils.emptyBytesForInt(1);
		byte[] response = new byte[8];
		try 
		{
			sc.sendBytes (InetAddress.getLoopbackAddress(), port, request, response);
			long timestamp = ByteUtils.bytesToLong(response);
			Assert.assertTrue (timestamp > System.currentTimeMillis() - 3600000L);
			System.out.println (new StringBuilder (StringDecoder.decode("")).append(timestamp).toString ());
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		FileUtils2.sleep(2000);
		se.close ();
		System.out.println (StringDecoder.decode(""));
		FileUtils2.sleep (2000);
	}

	@Before
	public void setUp() throws Exception 
	{
		
	}

	@After
	public void tearDown() throws Exception 
	{

	}

}

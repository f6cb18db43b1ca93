/*
 * Sends one request through UdpClient to port 31000 on the loopback address and prints the
 * returned value with the reply read as a long; nothing is asserted, and an IOException is only
 * printed.
 */
package com.velronia.util;

import java.io.IOException;
import java.net.InetAddress;

import junit.framework.TestCase;

public class PacketSenderTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testSend() {	
	  	UdpClient gsp=new UdpClient();
 
	  	int JOB_NODE=1;
	  	int CMD_REPLICATE=50000;
	  	byte[] prefix=FileUtils2.concat(ByteUtils.emptyBytesForInt(JOB_NODE), ByteUtils.emptyBytesForInt(CMD_REPLICATE));
	  	
	  	// Eight bytes, the size of the long that bytesToLong reads back.
	  	byte [] reply=new byte[8];
	  	
	  	try {
			int ret=gsp.send(InetAddress.getLoopbackAddress(), 31000, prefix, reply);
			System.out.println(unnamed.L.m("")+ret+unnamed.L.m("")+ByteUtils.bytesToLong(reply));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

}

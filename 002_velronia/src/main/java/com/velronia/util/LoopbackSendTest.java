/*
 * Sends a request built from the ints 1 and 50000 through UdpClient to port 31000 on the loopback
 * address. It prints the returned length and the response read as a long. There are no assertions;
 * an IOException is printed and does not fail the test.
 */
package com.velronia.util;

import java.io.IOException;
import java.net.InetAddress;

import junit.framework.TestCase;

public class LoopbackSendTest extends TestCase {
	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	public void testSend() {
		
		UdpClient sender = new UdpClient();
		byte[] outgoing = FileUtils2.concat( ByteCodec.intToBytes(1), ByteCodec.intToBytes(50000) );
		byte[] response = new byte[8];

		try {
			int length = sender.send( InetAddress.getLoopbackAddress(), 31000, outgoing, response);
			System.out.println( unnamed.A.j("") + length + unnamed.A.j("") + ByteCodec.bytesToLong(response) );
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}

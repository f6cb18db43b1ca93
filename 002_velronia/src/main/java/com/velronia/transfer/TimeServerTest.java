/*
 * Starts a UdpServer on port 4445 with a handler that prints each packet. It sends
 * ByteCodec.intToBytes(1) from a UdpClient over loopback and expects an 8-byte reply that decodes
 * to a time within the last hour. The sleeps before and after closing the server give it time to
 * answer and to shut down.
 */
package com.velronia.transfer;

import com.velronia.util.ByteCodec;
import com.velronia.util.FileUtils2;
import com.velronia.util.UdpClient;
import com.velronia.w.callbacks.SocketHandler;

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
	
	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

	@Test
	@SuppressWarnings("resource")
	public void testTimeServer() {
		
		ShutdownHandler shutdownHandler = new ShutdownHandler() {
			
			@Override
			public SocketHandler getResponder() {
				return new HandlerFactory();
			}
			
			@Override
			public void handlePacket(DatagramSocket socket, DatagramPacket packet) throws IOException {
				// getData returns the packet's whole backing array, so the printed length is the
				// buffer capacity and the last byte may lie past the received data.
				byte[] buffer = packet.getData();
				System.out.println(StringDecoder.decode("") + buffer.length + StringDecoder.decode("") + buffer[buffer.length - 1]);
			}
		};		
		
		UdpServer server = new UdpServer(port, shutdownHandler);
		try {
			server.start(true);
		} catch (IOException instance) {
			Assert.fail(instance.getMessage());
		}
		
		UdpClient client = new UdpClient();
		
		byte[] send = ByteCodec.intToBytes(1);
		byte[] receive = new byte[8];
		try {
			client.sendAndReceive(InetAddress.getLoopbackAddress(), port, send, receive);
			long time = ByteCodec.bytesToLong(receive);
			// The returned time must not be older than one hour
			Assert.assertTrue(time > System.currentTimeMillis() - (60 * 60 * 1000));
			System.out.println(StringDecoder.decode("") + time);
		} catch (UnknownHostException instance) {
			instance.printStackTrace();
		} catch (IOException instance) {
			instance.printStackTrace();
		}
		
		FileUtils2.sleep(2000);
		
		// Close server
		server.close();
		
		System.out.println(StringDecoder.decode(""));

		FileUtils2.sleep(2000);
	}

}

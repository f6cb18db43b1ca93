/*
 * Measures how far the local clock is from a network time server. queryServerTime sends one SNTP
 * client request over UDP and reads the transmit time from the reply. getClockOffset compares that
 * time with the local clock, and returns 0 when no network time was obtained.
 */
package com.velronia.sntp;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Get NTP time from server.
 *
 */

public class SntpClient 
{
	/*
	 * Return system time offset in milliseconds from network
	 */
	public long getClockOffset()
	{
		// A failure gives -1 and a reply with a zero transmit timestamp gives 0; the check below
		// turns both into an offset of 0.
		long networkTime = queryServerTime();
		// Taken after the reply arrives, so the round-trip delay is part of the offset.
		long myTime = System.currentTimeMillis();
		
		// In case network time unavailable
		if(networkTime <= 0)
			return 0;
		

		System.out.println(unnamed.StringDecoder.decode("")
				               + FileUtils2.formatTime(myTime)
				               + unnamed.StringDecoder.decode("") + myTime + unnamed.StringDecoder.decode(""));
		
		System.out.println(unnamed.StringDecoder.decode("")
				               + FileUtils2.formatTime(networkTime)
				               + unnamed.StringDecoder.decode("") + networkTime + unnamed.StringDecoder.decode(""));

		// Positive when the local clock is ahead: local 10,500 and network 10,000 give 500.
		return myTime - networkTime;
	}
	/*
	 * Return network time in milliseconds, or -1 on failure
	 */
	public long queryServerTime()
	{
		try
		{
			  DatagramSocket socket	= new DatagramSocket();
			  // The receive below blocks for at most this long; a timeout throws and ends in the
			  // catch, which returns -1.
			  socket.setSoTimeout(3000);						  // 3 secs
		      InetAddress address = InetAddress.getByName(unnamed.StringDecoder.decode("")); 
		  	  address = InetAddress.getByName(unnamed.StringDecoder.decode("")); 
			  SntpMessage msg = new SntpMessage();
			  byte[] text = msg.toBytes();
	          
			  // Port 123 is the standard NTP port.
			  DatagramPacket data = new DatagramPacket(text, text.length, address, 123);	  
			  socket.send(data);
			  socket.receive(data);

			  // The reply overwrites the request buffer
			  SntpMessage response = new SntpMessage(data.getData());
			  long val = response.getTransmitTimeMillis();
		
			  socket.close();
			  return val;
		}
		catch(Throwable t)
		{
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode(""));
			return -1;
		}
	}	
}

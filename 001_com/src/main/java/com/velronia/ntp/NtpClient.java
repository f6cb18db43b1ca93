/*
 * Asks a time server over UDP for its current time and compares that time with the local clock.
 * computeClockSkew calls queryServerTime, which builds a client request with NtpPacket, sends it
 * to port 123 and decodes the transmit time of the reply into Java milliseconds. A failed query
 * returns -1, and computeClockSkew turns that into a skew of 0.
 */
package com.velronia.ntp;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import unnamed.Crypticator;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    public long computeClockSkew(){

        long serverTime = queryServerTime();
        long now = System.currentTimeMillis();
        // The -1 from a failed query ends here, so a failure looks the same as no skew.
        if (serverTime <= 0){
            return 0;
        }
        
        System.out.println(Crypticator.decrypt("") + FileUtils2.formatTime(now) + Crypticator.decrypt("")
                + now + Crypticator.decrypt(""));
        System.out.println(Crypticator.decrypt("") + FileUtils2.formatTime(serverTime) + Crypticator.decrypt("")
                + serverTime + Crypticator.decrypt(""));
        // The result is positive when the local clock is ahead: now 1000500 and server 1000000
        // give 500 ms. now is read after the reply arrives, so the network round trip is included.
        return now - serverTime;
        
        
    }
    /*
     * Queries Server Time to be used for Clock Skew Correction
     */
    public long queryServerTime(){

        long value = -1;
        try {
            
            DatagramSocket socket = new DatagramSocket();
            // A lost reply makes receive throw after three seconds; the exception is caught below,
            // and value stays -1.
            socket.setSoTimeout(3000); // three second timeout
            

            InetAddress offsetServerHost = InetAddress.getByName(Crypticator.decrypt(""));
            
            offsetServerHost = InetAddress.getByName(Crypticator.decrypt(""));
            final int ntpPort = 123;
            
            NtpPacket requestToSend = new NtpPacket();
            
            byte[] packetToSend = requestToSend.toBytes();
            
            DatagramPacket datagramToSend = new DatagramPacket( packetToSend, packetToSend.length, 
                    offsetServerHost, ntpPort);
            
            socket.send( datagramToSend);
            
            // The reply is received into the 48-byte buffer of the request, so getData() then
            // holds the reply, cut to 48 bytes if it is longer.
            socket.receive( datagramToSend);
            
            NtpPacket receivedPacket = new NtpPacket(datagramToSend.getData());
            value = receivedPacket.getTransmitTime();
            socket.close();
            
        } catch (Throwable e) {
            Logger2.log2(30000, this, Crypticator.decrypt(""));
        }                    
        return value;
    }
}

package com.velronia.dns.lookup;

import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FreePortFinder {
	/** 
	 * Returns a random port that nothing on the local host accepts
	 * connections on, or -1 if none was found.
	 */
	public  int findFreePort(){
		int MIN_PORT_NUMBER = 1024;
		int MAX_PORT_NUMBER = 40000;
		int randomInt = FileUtils2.randomInRange(MIN_PORT_NUMBER, MAX_PORT_NUMBER);
		for (int i=0; i<200; i++) {
			if (!isPortOpen(null, randomInt)){
				return randomInt;
			}
			randomInt = FileUtils2.randomInRange(MIN_PORT_NUMBER, MAX_PORT_NUMBER);
			
		}
		return -1;
	}

	
	private boolean isPortOpen(String host, int port){
		try {
			Socket s = new Socket();
			InetSocketAddress sa = null;
			if (host == null || host.trim().length() == 0){
				sa = new InetSocketAddress(InetAddress.getLocalHost(), port);
			}else{			
				sa = new InetSocketAddress(host, port);
			}
			s.connect(sa, 500);   // timeout of 500
			s.close();
			return true;
		} catch (IOException e1) {
			// This simply means the connection could not be established.  This is Ok and expected
		}
		return false;
	}
	
}

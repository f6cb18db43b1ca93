package com.velronia.util;

import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

/**
 * Implements rate limiting algorithm
 * 
 */
public class RateLimiter2 {

	static final String EMPTY = "";

	/**
	 * @param rateKBs is the maxiumum rate at which the server will send the file to the client
	 * @param length is the size of pakcet to be sent to the server
	 * @param transmitStart is the time at which the write operation was initiated
	 */
	public static void throttleLogged (int rateKBs, long length, long transmitStart) {

		try {
			long now = System.currentTimeMillis ();
			long duration = (now - transmitStart);
			if (duration == 0) return;//Speed is too high
			double perfectFinish = ((double) length /  ((rateKBs * 1024) / 1000));//In milli seconds from start of transmission to perfect finish
			double p1 = (length / 1024);//Kilo bytes
			double rateSoFar = 1000.0 / duration * p1;

			if (Logger2.isEnabled("")) Logger2.log (10000, EMPTY, StringDecoder.decode("") + rateKBs + StringDecoder.decode("") + length + StringDecoder.decode("") + transmitStart + StringDecoder.decode("") + (rateSoFar * 1000) + StringDecoder.decode("") + duration);
			if (rateSoFar > rateKBs) {
				long sleepPeriod = (long) (perfectFinish - duration);
				Logger2.log (10000, EMPTY, StringDecoder.decode("") + sleepPeriod + StringDecoder.decode("") + (rateSoFar * 1000) + StringDecoder.decode("") + rateKBs);
				try {
					if (sleepPeriod <= 0) {
						return;//User is too slow, go as fast as we can
					} else {
						Thread.sleep (sleepPeriod);
					}
				} catch (InterruptedException e) {
					//Don't do any thing
				}
			}
		} catch (Throwable e) {
			Logger2.log ( 40000, EMPTY, StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage ());
		}
	}

	/**
	 * @param rateKBs is the maxiumum rate at which the server will send the file to the client
	 * @param length is the size of pakcet to be sent to the server
	 * @param transmitStart is the time at which the write operation was initiated
	 */
	public static void throttle (int rateKBs, long length, long transmitStart) {

		long now = System.currentTimeMillis ();
		long duration = (now - transmitStart);
		if (duration == 0) return;//Speed is too high
		double rateSoFar = (length / 1024.0) / duration;

		if (Logger2.isEnabled("")) Logger2.log (10000, EMPTY, StringDecoder.decode("") + rateKBs + StringDecoder.decode("") + length + StringDecoder.decode("") + transmitStart + StringDecoder.decode("") + (rateSoFar * 1000) + StringDecoder.decode("") + duration);
		if (rateSoFar * 1000 > rateKBs) {
			long sleepPeriod = (long) ( rateSoFar * 1000 - rateKBs);
			Logger2.log (10000, EMPTY, StringDecoder.decode("") + sleepPeriod + StringDecoder.decode("") + (rateSoFar * 1000) + StringDecoder.decode("") + rateKBs);
			try {
				if (sleepPeriod <= 0) {
					return;//User is too slow, go as fast as we can
				} else {
					Thread.sleep (sleepPeriod);
				}
			} catch (InterruptedException e) {

			}
		}
	}

}

package com.velronia.util;

import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

//==============================================================================================================
public class BandwidthThrottle {

	final static String EMPTY = "";
	
	/** 
	 * @param maxBytesPerSecond - The maximum number of bytes per second allowed
	 * @param byteCount			- Number of bytes transferred since startTime
	 * @param startTime			- Time at which the transfer started */	
	public static void throttleVerbose ( int maxBytesPerSecond, long byteCount, long startTime ) {
		try {
			// Calculate the period so far
			long t = System.currentTimeMillis();
			
			long period = t - startTime;
			if ( period == 0 ) {
				return;
			}

			// Let us calculate the amount of time it will take to transmit the data at a given rate
			double expectedTimeMS = (double) byteCount / (double)(maxBytesPerSecond * 1024 / 1000);
			
			double kiloBytesSoFar = byteCount  / 1024;
			double kiloBytesPerMilisecond = ( 1000L / period ) * kiloBytesSoFar;
			
			if ( PerfLog.isDebugEnabled2(EMPTY) ) {
				StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
				
				sb.append(maxBytesPerSecond);
				sb.append(StringDecoder.decode(""));
				sb.append(byteCount);
				sb.append(StringDecoder.decode(""));
				sb.append(startTime);
				sb.append(StringDecoder.decode(""));
				sb.append(kiloBytesPerMilisecond * 1000);
				sb.append(StringDecoder.decode(""));
				sb.append(period);
				
				PerfLog.logAt(10000, EMPTY,  sb.toString());
			}

			if ( kiloBytesPerMilisecond > maxBytesPerSecond ) {
				
				// Calculate how long we have to sleep to bring us down to this
				long sleepTime = (long)( expectedTimeMS - period ); 
				
				PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + sleepTime + StringDecoder.decode("") + (kiloBytesPerMilisecond * 1000) + StringDecoder.decode("") + maxBytesPerSecond );
				
				try {
					if ( sleepTime <= 0 ) {	/* IGNORE */ }else {
						Thread.sleep ( sleepTime );
					}
					
				}catch (InterruptedException ie ) { /* IGNORE */ }
				
			}
			
		}catch (Throwable e) {
			PerfLog.logAt(40000, EMPTY, StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
		}
	}

	/** 
	 * @param maxBytesPerSecond - The maximum number of bytes per second allowed
	 * @param byteCount			- Number of bytes transferred since startTime
	 * @param startTime			- Time at which the transfer started */	
	public static void throttle ( int maxBytesPerSecond, long byteCount, long startTime ) {
		
		// Calculate the period so far
		long t = System.currentTimeMillis();
		
		long period = t - startTime;
		
		if ( period == 0 ) {
			return;
		}
		
		double kiloBytesSoFar = ( byteCount  / 1024.0 );
		
		double kiloBytesPerMilisecond = kiloBytesSoFar / (double) period;
		
		if ( PerfLog.isDebugEnabled2(EMPTY) ) {
			StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
			
			sb.append(maxBytesPerSecond);
			sb.append(StringDecoder.decode(""));
			sb.append(byteCount);
			sb.append(StringDecoder.decode(""));
			sb.append(startTime);
			sb.append(StringDecoder.decode(""));
			sb.append(kiloBytesPerMilisecond * 1000);
			sb.append(StringDecoder.decode(""));
			sb.append(period);
			
			PerfLog.logAt(10000, EMPTY,  sb.toString());
		}
		
		if ( (kiloBytesPerMilisecond * 1000 ) > maxBytesPerSecond ) {
			
			long sleepTime = (long) (kiloBytesPerMilisecond * 1000 - maxBytesPerSecond);
			
			PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + sleepTime + StringDecoder.decode("") + (kiloBytesPerMilisecond * 1000) + StringDecoder.decode("") + maxBytesPerSecond );
			
			try {
				if ( sleepTime <= 0 ) {	/* IGNORE */ }else {
					Thread.sleep ( sleepTime );
				}
			}catch (InterruptedException ie ) { /* IGNORE */ }
			
		}
		
	}

}
//==============================================================================================================

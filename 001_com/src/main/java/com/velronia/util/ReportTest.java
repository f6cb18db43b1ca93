/*
 * Runs a PerformanceTimer through four marks separated by pauses of 1000, 500, 1500 and 200 ms. It
 * prints every timing string from getTimings and then calls report. It makes no assertions, so it
 * checks only that these calls complete, and it takes over three seconds.
 */
package com.velronia.util;

import java.util.Iterator;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ReportTest extends TestCase {

	public void testReport() {
       
		PerformanceTimer t = new PerformanceTimer(StringDecoder.decode(""));
        FileUtils.pause(1000);
        t.mark(StringDecoder.decode(""));
        FileUtils.pause(500);
        t.mark(StringDecoder.decode(""));
        FileUtils.pause(1500);
        t.mark(StringDecoder.decode(""));
        FileUtils.pause(200);
        t.mark(StringDecoder.decode(""));
        
        System.out.println( StringDecoder.decode("") );
        Iterator it = t.getTimings().iterator();
        while ( it.hasNext() ) {
        	String timing = (String)it.next();
        	System.out.println( timing );
        }
        System.out.println( StringDecoder.decode("") );
        t.report();
        
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}

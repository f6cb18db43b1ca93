/*
 * Calls RateLimiter2.throttleLogged eight times, each with a byte count, a rate of 5242880 bytes
 * per second and a start time set a fixed offset in the past. After each call it asserts that the
 * time spent beyond that offset stays under a bound. The bound is 400 ms in the first four cases
 * and deltaMsec plus 400 ms in the last four.
 */
package com.velronia.util;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unnamed.StringDecoder;

public class ThrottleTimingTest extends TestCase {

   public void testThrottleDelays() {

         // configure the logger to DEBUG
         Logger logger = Logger.getLogger("");
         // getLogger's result is checked for null before use; DEBUG with additivity on lets this
         // logger's events also reach its ancestors' appenders.
         if(logger != null) {
            logger.setLevel(Level.DEBUG);
            logger.setAdditivity(true);
         }

         long deltaMsec = 0;
         int oneMeg = 1000000;
         long bytesPerSec = 5242880;
         long moreThanFiveSec = 0;

         deltaMsec = 200;
         moreThanFiveSec = 700;
         // now minus fourSecAgo equals 700 plus the time elapsed from here, so subtracting
         // moreThanFiveSec below leaves only the time spent in the call and the clock reads.
         long fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
         RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
         long now = System.currentTimeMillis();
         // Bound of 400 ms; at 5242880 bytes per second, 1000000 bytes take about 191 ms, less
         // than the 700 ms by which the start is set back.
         assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
                   Math.abs(now-fourSecAgo) - moreThanFiveSec<(400));

         deltaMsec = 200;
         // A start 700 seconds back, far more than the 191 ms of transfer, must meet the same 400
         // ms bound.
         moreThanFiveSec = 700000; // 700 seconds!
         fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
         RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
         now = System.currentTimeMillis();
         assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
                   Math.abs(now-fourSecAgo) - moreThanFiveSec<(400));

         deltaMsec = 200;
         oneMeg = 1000000;
         bytesPerSec = 5242880;
         moreThanFiveSec = 200;
         // The start is only 200 ms back, still above the 191 ms for 1000000 bytes.
         fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
         RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
         now = System.currentTimeMillis();
         assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
               Math.abs(now-fourSecAgo) - moreThanFiveSec<(400));

         deltaMsec = 0;
         oneMeg = 100000;
         bytesPerSec = 5242880;
         moreThanFiveSec = 200;
         fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
         RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
         now = System.currentTimeMillis();
         // deltaMsec is 0, so the bound is again 400 ms; 100000 bytes are about 19 ms at this
         // rate.
         assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
               Math.abs(now-fourSecAgo) - moreThanFiveSec<(deltaMsec+400));

         deltaMsec = 512;
         oneMeg = 10000;
         bytesPerSec = 5242880;
         moreThanFiveSec = 200;
         fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
         RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
         now = System.currentTimeMillis();
         // Bound 512 + 400 = 912 ms for 10000 bytes, about 2 ms at this rate.
         assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
               Math.abs(now-fourSecAgo) - moreThanFiveSec<(deltaMsec+400));

         deltaMsec = 1024;
         oneMeg = 5000;
         bytesPerSec = 5242880;
         moreThanFiveSec = 200;
         fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
         RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
         now = System.currentTimeMillis();
         // Bound 1024 + 400 = 1424 ms for 5000 bytes.
         assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
               Math.abs(now-fourSecAgo) - moreThanFiveSec<(deltaMsec+400));

         deltaMsec = 1024*10;
         oneMeg = 500;
         bytesPerSec = 5242880;
         moreThanFiveSec = 200;
         fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
         RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
         now = System.currentTimeMillis();
         // Bound 10240 + 400 = 10640 ms for 500 bytes.
         assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
               Math.abs(now-fourSecAgo) - moreThanFiveSec<(deltaMsec+400));

         deltaMsec = 1024*
50;
oneMeg = 100;
bytesPerSec = 5242880;
moreThanFiveSec = 200;
fourSecAgo = System.currentTimeMillis()-moreThanFiveSec;
RateLimiter2.throttleLogged(oneMeg, bytesPerSec, fourSecAgo);
now = System.currentTimeMillis();
// Bound 51200 + 400 = 51600 ms for 100 bytes, the widest allowance in the test.
assertTrue(StringDecoder.decode("") + (Math.abs(now-fourSecAgo) - moreThanFiveSec),
      Math.abs(now-fourSecAgo) - moreThanFiveSec<(deltaMsec+400));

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

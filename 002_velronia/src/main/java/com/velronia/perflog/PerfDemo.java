/*
 * Demo driver that sends performance records to a socket appender and replays a nested timing
 * scenario 100 times. runScenario opens six timed sections with random pauses between them. In
 * between it logs one message at each of the five numeric levels, then closes all six, so each END
 * pops the most recently opened record. After every run, main waits for a character on standard
 * input.
 */
package com.velronia.perflog;

import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.StringDecoder;

public class PerfDemo {
    private void runScenario() {
        // recordTiming only records while the performance logger has INFO enabled; otherwise these
        // calls return at once.
        PerfLog.recordTiming(PerfLog.START, this, StringDecoder.decode(""));
        pause();
        PerfLog.recordTiming(PerfLog.START, this, StringDecoder.decode(""));
        // Level.toLevel turns the values 10000 through 50000 into DEBUG, INFO, WARN, ERROR and
        // FATAL, in that order.
        PerfLog.logAt(PerfLog.CODE_10000, this, StringDecoder.decode(""));
        pause();
        PerfLog.recordTiming(PerfLog.START, this, StringDecoder.decode(""));
        PerfLog.logAt(PerfLog.CODE_20000, this, StringDecoder.decode(""));
        pause();
        PerfLog.recordTiming(PerfLog.START, this, StringDecoder.decode(""));
        PerfLog.logAt(PerfLog.CODE_30000, this, StringDecoder.decode(""));
        pause();
        PerfLog.recordTiming(PerfLog.START, this, StringDecoder.decode(""));
        PerfLog.logAt(PerfLog.CODE_40000, this, StringDecoder.decode(""));
        pause();
        PerfLog.recordTiming(PerfLog.START, this, StringDecoder.decode(""));
        PerfLog.logAt(PerfLog.CODE_50000, this, StringDecoder.decode(""));
        pause();
        PerfLog.recordTiming(PerfLog.END, this, StringDecoder.decode(""));
        PerfLog.recordTiming(PerfLog.END, this, StringDecoder.decode(""));
        PerfLog.recordTiming(PerfLog.END, this, StringDecoder.decode(""));
        PerfLog.recordTiming(PerfLog.END, this, StringDecoder.decode(""));
        PerfLog.recordTiming(PerfLog.END, this, StringDecoder.decode(""));
        PerfLog.recordTiming(PerfLog.END, this, StringDecoder.decode(""));
    }

    private void pause() {
        try {
            // Sleeps between 0 and 999 milliseconds, giving each section a different duration.
            Thread.sleep((long) (Math.random() * 1000));
        } catch (InterruptedException e) {
        }
    }

    public static void main(String[] args) {

        // The appender is added only to the performance logger, not to the root, so plain logAt
        // messages do not go to this socket through it.
        PerfLog.addSocketAppender(StringDecoder.decode(""), 7500);

        // With a String source, logAt uses that string itself as the logger name.
        PerfLog.logAt(PerfLog.CODE_20000, StringDecoder.decode(""), StringDecoder.decode(""));
        int i = 0;
        PerfDemo demo = new PerfDemo();
        // Post-increment from 0 runs the body for i = 0 through 99, so exactly 100 times.
        while (i++ < 100) {
            demo.runScenario();
            demo.pause();
            try {
                System.out.println(StringDecoder.decode(""));
                InputStreamReader inputstreamreader = new InputStreamReader(System.in);

                // Blocks until one character arrives, so each run is started by hand.
                inputstreamreader.read();
            } catch (IOException ioexception) {
            }
        }

    }
}

/*
 * Drives Logger2 by hand. main adds a remote appender on port 7500 and logs one message, then runs
 * the scenario a hundred times, waiting for a keypress between rounds.
 */
package com.velronia.core.log;

import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.StringDecoder;

/**
 * This class is used to test the logger m under simulated load.
 */
public class StressTest 
{
    /**
     * Each step emits a trace call and then a log call at a rising number from 10000 to 50000,
     * with a random pause between steps. The scenario ends with six back-to-back trace calls at 0.
     */
    private void runScenario()
    {
        Logger2.trace(1, this, StringDecoder.decode(""));
        pause();

        Logger2.trace(1, this, StringDecoder.decode(""));
        Logger2.log(10000, this, StringDecoder.decode(""));
        pause();

        Logger2.trace(1, this, StringDecoder.decode(""));
        Logger2.log(20000, this, StringDecoder.decode(""));
        pause();
        
        Logger2.trace(1, this, StringDecoder.decode(""));
        Logger2.log(30000, this, StringDecoder.decode(""));
        pause();
        
        Logger2.trace(1, this, StringDecoder.decode(""));
        Logger2.log(40000, this, StringDecoder.decode(""));
        pause();
        
        Logger2.trace(1, this, StringDecoder.decode(""));
        Logger2.log(50000, this, StringDecoder.decode(""));
        pause();

        Logger2.trace(0, this, StringDecoder.decode(""));
        Logger2.trace(0, this, StringDecoder.decode(""));
        Logger2.trace(0, this, StringDecoder.decode(""));
        Logger2.trace(0, this, StringDecoder.decode(""));
        Logger2.trace(0, this, StringDecoder.decode(""));
        Logger2.trace(0, this, StringDecoder.decode(""));
    }
    
    public static void main(String[] args)
    {
        Logger2.addRemoteAppender(StringDecoder.decode(""), 7500);
        Logger2.log(20000, StringDecoder.decode(""), StringDecoder.decode(""));
        StressTest t = new StressTest();
        for(int i=0; i < 100; i++)
        {
            t.runScenario();
            t.pause();
            try {
                System.out.println(StringDecoder.decode(""));
                // read() blocks until one character arrives, so each round needs input; read
                // errors are ignored.
                new InputStreamReader(System.in).read();
            } catch (IOException e) {}
        }
    }
    
    private void pause()
    {
        try
        {
            // Math.random() is below 1, so the sleep lasts 0 to 999 ms; an interrupt just ends the
            // pause early.
            Thread.sleep((long)(Math.random()*1000));
        }
        catch (InterruptedException e) {}
    }
}

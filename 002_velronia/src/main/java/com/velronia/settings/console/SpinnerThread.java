/*
 * Prints the prompt once when constructed, then, when run, prints the fill character about every
 * 10 milliseconds until stopSpinning clears the flag or the thread is interrupted. LineReader
 * starts it before reading and stops it once the line ends.
 */
package com.velronia.settings.console;

import unnamed.StringDecoder;

public class SpinnerThread extends Thread
{
    private char fillChar = '*';
    /**
     * Volatile so that the write in stopSpinning, made from the reading thread, is seen by the
     * loop in run.
     */
    private volatile boolean running = true;
    
    public SpinnerThread(String prompt) 
    {
        System.out.print(prompt);
    }
    
    public void stopSpinning()
    {
        running = false;
    }
    
    /**
     * Prints the fill character repeatedly at maximum priority until stopped or interrupted.
     **/
    public void run() 
    {
        final int oldPriority = Thread.currentThread().getPriority();
        // The raised priority applies to whichever thread executes run, and the finally block
        // restores it.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        try
        {
            while (running == true)
            {
                System.out.print(StringDecoder.decode("") + fillChar);
                try
                {
                    Thread.sleep(10);
                } 
                catch (InterruptedException e)
                {
                    // Sleep clears the interrupt status, so it is set again before leaving the
                    // loop.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        finally 
        {
            Thread.currentThread().setPriority(oldPriority);
        }
    }
}

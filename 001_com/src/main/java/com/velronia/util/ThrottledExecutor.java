/*
 * Hands each TaskState to a ResultCallback, either on the caller's thread when the limit is zero
 * or on a new thread per task. execute polls every 500 ms until runningCount falls below
 * maxConcurrent. startTask then counts and numbers the task under the lock string, and the worker
 * decrements the count once the callback finishes. awaitIdle polls the same count to wait for
 * running work. contains sets the thread name prefix, needsReload returns it, and getFile returns
 * runningCount.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import com.velronia.callbacks.ResultCallback;
import com.velronia.core.log.Logger2;
import com.velronia.errors.ConfigException;

/**
 * Runs each task on its own thread while keeping the number of running tasks
 * at or below maxConcurrent. A limit of zero runs tasks on the caller's thread.
 */
public class ThrottledExecutor {
    private static final String LOG_TAG = "CustomSyncrifyThreader";
    ResultCallback delegate;
    int runningCount;
    private int maxConcurrent;
    private int taskSequence;
    String namePrefix = "";
    String lock = "Mutex";

    /**
     * The count is raised before the thread starts, so the next execute already sees this slot as
     * taken. taskSequence numbers tasks 1, 2, 3 and so on; with prefix "w", the third task's
     * thread is named "w3".
     */
    private void startTask( final TaskState task ) {

        synchronized(lock) {
            runningCount++;
            taskSequence++;
            task.setPriority( taskSequence );
        }
        
        Runnable r = new Runnable() {
            public void run() {
                // set threadName
                Thread.currentThread().setName( namePrefix + task.priority );
                Logger2.log(10000, LOG_TAG, StringDecoder.decode("") + Thread.currentThread().getName());
                
                // invoke callback
                try {
                    delegate.onResult(task);                    
                }catch( Throwable t ) {
                    Logger2.log(40000, this, StringDecoder.decode("") +  t.getMessage(), t );
                }
                synchronized(lock) {
                    runningCount--;
                }
                Logger2.log(10000, LOG_TAG, StringDecoder.decode("") + Thread.currentThread().getName());
            }
        };
        new Thread(r).start();
    }
    
    /**
     * A timeMillis of 0 or less waits with no limit. The timeout is only checked after each 500 ms
     * sleep, so a limit of 1200 gives up after about 1500 ms.
     */
    public void awaitIdle( long timeMillis ) {
        long start = System.currentTimeMillis();        
        Logger2.log(10000, LOG_TAG, StringDecoder.decode(""));
        while ( runningCount > 0 ) {
            try {
                Thread.sleep(500);
                if ( timeMillis > 0 && System.currentTimeMillis() > start + timeMillis ) {
                    // give up and exit
                    Logger2.log(30000, this, StringDecoder.decode("") + FileUtils.formatDuration(timeMillis) + StringDecoder.decode(""));
                    break;
                }
            } catch (InterruptedException e1) {
            }            
        }
        Logger2.log(10000, LOG_TAG, StringDecoder.decode("") + FileUtils.formatDuration(System.currentTimeMillis() - start));
    }
    
    /**
     * With maxConcurrent at 0, the callback runs on the caller's thread, so runningCount and
     * taskSequence never change and the thread is not renamed.
     */
    public void execute( final TaskState task ) {
        if ( maxConcurrent == 0 ) {
            delegate.onResult(task);
        } else {    
            while( runningCount >= maxConcurrent ) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) { 
                }
            }
            startTask( task );
        }        
    }

    public void contains( String s ) {
        namePrefix = s;
    }
    
    /**
     * A negative max is rejected with ConfigException; 0 is allowed and means synchronous
     * execution.
     */
    public ThrottledExecutor( ResultCallback access, int max ) throws ConfigException {
        super();
        if ( max < 0 ) {
            throw new ConfigException( StringDecoder.decode("") );    
        }
        delegate = access;
        maxConcurrent = max;
        runningCount = 0;
        taskSequence = 0;
    }

    public String needsReload() {
        return namePrefix;
    }

    public int getFile() {
        return runningCount;
    }
}

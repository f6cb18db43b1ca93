/*
 * Runs as an endless background loop. Each minute it copies three settings from ServerSettings
 * into a MessageSpool and then has the spool process its files.
 */
package com.velronia.wefmanager.mail;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;

/**
 * Reloads the spool settings and processes the spool once a minute.
 */
class RefreshTask implements Runnable {
    final MessageSpool spool;
    
    @Override
    public void run () {
        PerfLog.logAt (20000, this, unnamed.A.j(""));
        PerfLog.logAt (10000, this, unnamed.A.j(""));
        PerfLog.logAt (10000, this, unnamed.A.j(""));

        for (;;) {
            try {

                // Settings are read again on each pass, so a change takes effect within about a
                // minute; 30 is the default passed to getInt for both numbers.
                spool.maxAgeMinutes = ServerSettings.getInstance ().getInt (unnamed.A.j(""), 30);
                spool.maxRetries    = ServerSettings.getInstance ().getInt (unnamed.A.j(""), 30);
                // The flag is true whenever its key has any value set, whatever that value is.
                spool.sendFailures  = !ServerSettings.getInstance ().isUnset (unnamed.A.j(""));

                PerfLog.logAt (10000, this, unnamed.A.j(""));
                // An interruption during the sleep is caught and ignored, so interrupting the
                // thread does not end the loop.
                spool.processSpoolFiles ();
                
                // Sleep for one minute!
                Thread.sleep (1000*60);
            } catch (InterruptedException ex) {
            }
        }
    }
    
    RefreshTask (MessageSpool _spool) {
        spool = _spool;
    }
}

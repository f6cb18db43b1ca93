/*
 * Runs one background thread that sleeps for a shared interval, then passes every registered task
 * to setRunning(false) and records how long the pass took. The thread starts when getInstance
 * first builds the instance. runChecks is synchronized, so a scheduled pass and a checkNow call
 * never overlap. It flags the instance busy for the length of a pass, so waitWhileBusy can block
 * callers until the pass ends.
 */
package com.velronia.watchdog;

import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.StringDecoder;

/**
 * This class provides an interface to add daemons that need to be checked
 * periodically
 * 
 *
 */
public class Watchdog {

    /**
     * Converts minutes to milliseconds, so 5 minutes gives 300000. The value is static and the
     * loop rereads it each cycle, so a change applies from the next sleep.
     */
    public static void setTimeoutMinutes(int timeoutMinutes) {
        Watchdog.timeoutMillis = timeoutMinutes * 60 * 1000;
    }

    /**
     * Vector locks each single call, so addTask and removeTask can run from other threads.
     */
    private Vector<MonitoredTask> tasks = new Vector<MonitoredTask>(10);
    private static final String EMPTY = "";
    public static final int STATE_IDLE = 0;
    public static final int STATE_BUSY = 1;

    boolean enabled;
    static int timeoutMillis = 1000 * 60;
    /**
     * Timing figures are written only by the background thread around scheduled passes; checkNow
     * passes leave them unchanged.
     */
    long lastCheckStart;
    long lastCheckDuration;
    long nextCheckTime;
    long maxCheckDuration;
    long maxCheckStartTime;
    private int state;

    private static Watchdog instance = null;

    public boolean isEnabled() {
        return enabled;
    }

    private Watchdog() {
        startThread();
    }

    public void addTask(MonitoredTask task) {
        tasks.add(task);
    }

    /**
     * Blocks the caller until the state is idle and not busy If the Watchdog is
     * in idle state by the time this method is called, the it returns
     * immediately
     * 
     * @return true if the Watchdog becomes idle within the specified time
     *         interval and false if the Watchdog is still busy when the
     *         specified wait time expires.
     */
    public boolean waitWhileBusy(final long timeOut) {

        if (this.state != STATE_BUSY) {
            // Watchdog is idle
            return true;
        }

        final long started = System.currentTimeMillis();

        // Polls every 200 ms and gives up once more than timeOut has elapsed. With a timeOut of
        // 500 and a pass that never ends, checks fall near 0, 200, 400 and 600 ms, returning false
        // at about 600. Interrupts are swallowed and polling continues.
        while (this.state == STATE_BUSY) {
            try {
                if (System.currentTimeMillis() - started > timeOut) {
                    return false;
                }
                Thread.sleep(200);
            } catch (InterruptedException ignore) {
            }
        }

        return true;
    }

    public long getMaxCheckStartTime() {
        return maxCheckStartTime;
    }

    /**
     * runIt is handed to each task's setRunning; both the scheduled loop and checkNow pass false.
     */
    public synchronized void runChecks(boolean runIt) {
        // the system property suppresses runs with runIt set
        if (System.getProperty(StringDecoder.decode("")) != null && runIt) {
            return;
        }
        MonitoredTask task;
        this.state = STATE_BUSY;
        PerfLog.logAt(10000, EMPTY, StringDecoder.decode(""));
        for (int i = 0; i < tasks.size(); i++) {
            // Catching Throwable per task keeps one failing task from stopping the others. The
            // error is logged at level 40000 and the loop moves on.
            try {

                task = (MonitoredTask) tasks.get(i);

                if (task != null) {

                    if (runIt) {
                        PerfLog.logAt(20000, this, StringDecoder.decode("") + task.getName2() + StringDecoder.decode(""));
                    }

                    PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + task.getName2());
                    task.setRunning(runIt);
                    PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + task.getName2());

                }
            } catch (Throwable t) {
                PerfLog.logAt(40000, this, StringDecoder.decode("") + t.getMessage(), t);
            }
        }
        this.state = STATE_IDLE;
    }

    public long getLastCheckStart() {
        return lastCheckStart;
    }

    public long getNextCheckTime() {
        return nextCheckTime;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    private void startThread() {

        this.state = STATE_IDLE;
        this.enabled = false;

        Runnable r = new Runnable() {
            public void run() {
                while (true) {
                    Thread.currentThread().setName(StringDecoder.decode(""));
                    nextCheckTime = System.currentTimeMillis() + timeoutMillis;
                    try {
                        // An interrupt ends the sleep early, and the loop carries on as if the
                        // interval had passed.
                        Thread.sleep(timeoutMillis);
                    } catch (InterruptedException e) {
                    }
                    if (enabled) {
                        PerfLog.logAt(20000, this, StringDecoder.decode(""));
                        continue;
                    }

                    // Times the pass: a start of 1000 and an end of 1250 give a duration of 250.
                    // That duration, with start time 1000, replaces the maximum only if it is
                    // larger.
                    lastCheckStart = System.currentTimeMillis();
                    runChecks(false);
                    lastCheckDuration = System.currentTimeMillis() - lastCheckStart;

                    if (lastCheckDuration > maxCheckDuration) {
                        maxCheckDuration = lastCheckDuration;
                        maxCheckStartTime = lastCheckStart;
                    }
                }
            }
        };
        (new Thread(r)).start();

    }

    public long getMaxCheckDuration() {
        return maxCheckDuration;
    }

    /**
     * The first call builds the instance and starts its thread; later calls return the same
     * object.
     */
    public static Watchdog getInstance() {
        if (instance == null) {
            instance = new Watchdog();
        }
        return instance;
    }

    public void removeTask(MonitoredTask task) {
        tasks.remove(task);
    }

    public List<String> getTaskNames() {
        List<String> list = new ArrayList<String>(tasks.size());
        for (int i = 0; i < tasks.size(); i++) {
            list.add(((MonitoredTask) tasks.get(i)).getName2());
        }
        return list;
    }

    public int getState() {
        return state;
    }

    /**
     * Runs a pass on the caller's thread. Because runChecks is synchronized, it first waits for
     * any scheduled pass in progress.
     */
    public void checkNow() {
        PerfLog.logAt(20000, this, StringDecoder.decode(""));
        runChecks(false);
        PerfLog.logAt(20000, this, StringDecoder.decode(""));
    }

    public long getLastCheckDuration() {
        return lastCheckDuration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String describeState() {
        String ret = EMPTY;
        if (state == STATE_IDLE) {
            ret = StringDecoder.decode("");
        } else {
            ret = StringDecoder.decode("");
        }
        if (enabled) {
            ret += StringDecoder.decode("");
        }
        return ret;
    }
}

package com.velronia.w.z.monitor;

import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Executes listeners once per interval. Watchdog simply executes listeners
 * (observers) with in a Try/Catch block. This way, one misbehaving listener
 * never impacts other listeners.
 * 
 */
public class Watchdog {

	private static final String EMPTY = "";

	/** Default interval between every check */
	static int intervalMillis = 60 * 1000;

	/** Implement singleton */
	private static Watchdog instance = null;

	/** Watchdog is idle and will be doing nothing */
	public final static int IDLE = 0;

	/** Watchdog is active and executing the listeners */
	public final static int RUNNING = 1;

	/** Current state of the watchdog */
	private int state;

	/** Time when the last scheduled run started */
	long lastStart;

	/** Duration of the last scheduled run in millis */
	long lastElapsed;

	/** Start time of the longest scheduled run */
	long worstRunStart;

	/** Duration of the longest scheduled run so far */
	long maxElapsed;

	/** Clock time of the next scheduled run */
	long nextDeadline;

	/** If true, then there is no auto verification */
	boolean paused;

	/** List of registered listeners */
	private Vector<WatchdogListener> listeners = new Vector<WatchdogListener>(10);

	public String describeState() {

		String result = EMPTY;

		if (state == IDLE)
			result = unnamed.L.m("");
		else
			result = unnamed.L.m("");

		if (paused)
			result += unnamed.L.m("");

		return result;

	}

	public List<String> getListenerNames() {
		List<String> desc = new ArrayList<String>(listeners.size());
		for (int i = 0; i < listeners.size(); i++)
			desc.add(listeners.get(i).getDescription());
		return desc;

	}

	/**
	 * Constructs a watchdog object. This method is made private for
	 * implementing singleton
	 */
	private Watchdog() {
		startThread();
	}

	/**
	 * 
	 * @return Singleton instance as per the requirement. Watchdog is initiated
	 *         if needed
	 */
	public static Watchdog getInstance() {
		if (instance == null) {
			instance = new Watchdog();
		}
		return instance;
	}

	/**
	 * Starts the background thread that runs the listeners once per interval
	 * for as long as the application is running.
	 * 
	 * @see WatchdogListener
	 */
	private void startThread() {

		state = IDLE;

		paused = false;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				while (true) {
					Thread.currentThread().setName(unnamed.L.m(""));
					nextDeadline = System.currentTimeMillis() + intervalMillis;
					try {
						Thread.sleep(intervalMillis);
					} catch (InterruptedException ee) {
					}

					if (paused) {
						Logger2.write(20000, this, unnamed.L.m(""));
						continue;
					}

					lastStart = System.currentTimeMillis();
					runListeners(false); /* Run listeners on a schedule */
	
					lastElapsed = System.currentTimeMillis() - lastStart;
					if (lastElapsed > maxElapsed) {
						maxElapsed = lastElapsed;
						worstRunStart = lastStart;
					}
				}

			}
		};

		new Thread(runnable).start();

	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Set the pause (or resume) state
	 */
	public void setPaused(boolean value) {
		paused = value;
	}

	/** Adds a new listener. */
	public void addListener(WatchdogListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener. If the listener was not already on the list of
	 * listeners then the method does nothing
	 */
	public void removeListener(WatchdogListener listener) {
		listeners.remove(listener);
	}

	public int getInterval() {
		return intervalMillis;
	}

	public void runCheck() {
		Logger2.write(20000, this,
				unnamed.L.m(""));
		runListeners(false);
		Logger2.write(20000, this,
				unnamed.L.m(""));
	}

	public synchronized void runListeners(boolean verboseInResult) {

		// A system property can suppress verbose runs
		if (System.getProperty(unnamed.L.m("")) != null && verboseInResult) {
			return;
		}

		state = RUNNING;

		Logger2.write(10000, EMPTY, unnamed.L.m(""));
		for (int i = 0; i < listeners.size(); i++) {
			try {
				WatchdogListener listener = (WatchdogListener) listeners
						.get(i);
				if (listener != null) {
					if (verboseInResult) {
			            Logger2.write(20000, this, unnamed.L.m("") + listener.getDescription() + unnamed.L.m(""));
					}
				    Logger2.write(10000, EMPTY, unnamed.L.m("") + listener.getDescription());
					listener.onCheck(verboseInResult);
					Logger2.write(10000, EMPTY, unnamed.L.m("") + listener.getDescription());
				}
			} catch (Throwable ee) {
				Logger2.write(40000, this, unnamed.L.m("") + ee.getMessage(), ee);
			}
		}

		state = IDLE;

	}

	public long getLastElapsed() {
		return lastElapsed;
	}

	public long getMaxElapsed() {
		return maxElapsed;
	}

	/**
	 * In minutes, we would like to execute the listeners
	 * 
	 * @param minutes
	 *            interval in minutes
	 */
	public static void setIntervalMinutes(int minutes) {
		intervalMillis = minutes * 60 * 1000;
	}

	public int getState() {
		return state;
	}

	public long getLastStart() {
		return lastStart;
	}

	/**
	 * @return Gets the clock time of the next scheduled execution
	 */
	public long getNextDeadline() {
		return nextDeadline;
	}

	public long getWorstRunStart() {
		return worstRunStart;
	}

	public boolean awaitIdle(long max) {
		if (state != RUNNING) {
			return true;
		}

		long start = System.currentTimeMillis();
		while (state == RUNNING) {
			try {
				if (System.currentTimeMillis() - start <= max) {
					Thread.sleep(200);
				} else {
					return false;
				}
			} catch (InterruptedException ee) {
			}
		}

		return true;
	}

}

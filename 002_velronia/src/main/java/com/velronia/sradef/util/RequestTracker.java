package com.velronia.sradef.util;

import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;
import com.velronia.sradef.actions.CountEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.StringDecoder;

/**
 * Keeps a list of recent entries and drops the expired ones.
 */
public class RequestTracker implements MonitoredTask {
	
	private List<CountEntry> entries = 
			new Vector<CountEntry> (100);
	
	private static RequestTracker instance = null;
	
	private static String mutex = "mymutex";
	
    /**
     * Returns the entries with the specified key, or all entries
     * if the key is empty
     * @param key
     * @return
     */
    public List<CountEntry> findByKey(String key) {
    	if (key == null || key.length() == 0) {
    		return entries;
    	}
    	List<CountEntry> niw = new ArrayList<CountEntry>(50);
    	for (int i = 0; i < entries.size(); i++) {
    		if (entries.get(i).key.equals(key)) {
    			niw.add(entries.get(i));
    		}
    	}
		return niw;
	}
    
    private void evictExpired() {
       	List<CountEntry> niw = 
    			new Vector<CountEntry> (300);
    	final int KEEP_FOR = 10 * 60 * 1000; // 10 minutes 
    	long deadline = System.currentTimeMillis() - KEEP_FOR;
    	for (int i = 0; i < entries.size(); i++) {
    		if (entries.get(i).timestamp > deadline) {
    			niw.add(entries.get(i));
    		}
    	}
    	entries.clear();
    	entries = niw;
    }
	
	private RequestTracker() {		
		Watchdog wd = Watchdog.getInstance();
		wd.addTask(this);
	}

	@Override
	public String getName2() {
		return StringDecoder.decode("");
	}

	public static RequestTracker getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new RequestTracker();
			}
			return instance;			
		}
	}
	
    /**
     * Adds an entry to the list
     * @param category
     * @param label
     * @param value
     * @param key
     * @return The number of entries in the list
     */
    public int addEntry(String category, String label, String value, String key) {
    	CountEntry ce = new CountEntry();
    	ce.category = category;
    	ce.label = label;
    	ce.value = value;
    	ce.key = key;
    	ce.timestamp = System.currentTimeMillis();
    	entries.add(ce);
    	return entries.size();
    } 
	
	@Override
	public void setRunning(boolean running) {
		if (running) {
			return;
		}
		// Evict the expired entries whenever the task is not running
		evictExpired();
	}
}

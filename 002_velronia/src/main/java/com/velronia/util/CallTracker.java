package com.velronia.util;

import unnamed.Strings;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A helper class to record method call descriptions with their time stamps 
 * and occasionally produce a report that lists entries that are older than 
 * certain duration.
 */
public class CallTracker {

    /**
     * Internal class, which is a struct that holds the information for a 
     * single call.
     *
     */
    private static class Entry {
      private long timestamp;
      private String label;
      private String stack;
    }
    private Hashtable<String, Entry> entries = new Hashtable<String, Entry>(599);

    private static CallTracker instance = null;
    
    private CallTracker() {}
    
    /**
     * Generate a report describing the calls that are older than a minute.
     */
    public String describeStale() {
      return describeOlderThan(60000);
    }

    /**
     * Generate a report describing the calls that older than given age.
     */
    public String describeOlderThan(long age) {
      Enumeration e;
      Entry o;
      StringBuffer tmp;
      int count, total;
      
      tmp = new StringBuffer(1024);
      count = total = 0;
      e = entries.elements();
      final String NEW_LINE = "\r\n";
      tmp.append(Strings.decode("") + age + Strings.decode("") + NEW_LINE);
      tmp.append(Strings.decode("") + NEW_LINE);
      long now = System.currentTimeMillis();
      while (e.hasMoreElements()) {
        total++;
        o = (Entry) e.nextElement();
        if (o.timestamp < now - age) {
          count++;
          tmp.append(Strings.decode("") + count + Strings.decode("") + NEW_LINE);
          tmp.append(Strings.decode("") + o.label + NEW_LINE);
          tmp.append(Strings.decode("") + FileUtils2.formatTimestamp(o.timestamp) + NEW_LINE);
          tmp.append(Strings.decode("") + ((o.stack == null) ? "" : o.stack) + NEW_LINE);
          tmp.append(NEW_LINE);
        }
      }
      tmp.append(NEW_LINE + Strings.decode(""));
      tmp.append(NEW_LINE + Strings.decode("") + total); 
      tmp.append(NEW_LINE + Strings.decode("") + count);
      tmp.append(NEW_LINE + Strings.decode("") + FileUtils2.formatTimestamp(now));
      return tmp.toString();
    }

    /**
     * Save details of an incomplete call. One can generate a call stack upon request. 
     * If so, pass <code>true</code> to <code>generateStack</code> argument.
     * @param label - a short label that should appear in the report.
     * @return a key to a hash table
     */
    public String track(String label, boolean generateStack) {      
      Entry e;
      
      if (label == null) {
        return "";
      }
      e = new Entry();
      if (generateStack) {
        e.stack = FileUtils2.stackTraceString(new Throwable());
      }
      e.label = label;
      e.timestamp = System.currentTimeMillis();
      String key = e.timestamp + "" + FileUtils2.randomInt(0, 100000); 
      entries.put(key, e);
      return key;
    }
    
    /**
     * Remove an entry from the internal storage. 
     * @param key - Key associated with a call entry.
     */
    public void untrack(String key) {
      if (key == null) {
        return;
      }
      entries.remove(key);
    }
    
    public static CallTracker getInstance() {
      if (instance == null) {
        instance = new CallTracker();
      }
      return instance;
    }
}

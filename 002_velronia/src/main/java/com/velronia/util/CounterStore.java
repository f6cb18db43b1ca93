/*
 * Keeps named integer counters in a Hashtable that is read from a serialized file when the single
 * instance is built. The table is written back every saveIntervalMs by a background thread, and
 * once more by a JVM shutdown hook. The first call to getInstance or getDefaultInstance fixes the
 * file path for the whole process, and later calls return that same object whatever path they
 * pass. set, setAtLeast, increment and save are synchronized on the instance, so a periodic save
 * never runs in the middle of one of these updates. A console main lists the counters and lets an
 * operator raise one.
 */
package com.velronia.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import com.velronia.perflog.PerfLog;

public class CounterStore {
    /**
     * Pause between background saves: 10 * 60 * 1000 = 600000 ms. The save thread reads it again
     * before each sleep, so a change takes effect from the next pause.
     */
    long saveIntervalMs = 10 * 60 * 1000; // 10 minutes
    private String filePath;
    /**
     * Counter values by key. load replaces the whole table, and after load returns normally it is
     * a loaded or empty table.
     */
    private Hashtable<String, Integer> counts;

    
    /**
     * Shared instance, created by whichever factory method runs first.
     */
    private static CounterStore instance = null;
    /**
     * A missing key reads as 0, so a caller cannot tell an unset counter from one set to zero.
     */
    public int getCount(String sKey) {
      Integer i;
      i = (Integer) counts.get(sKey);
      if(i == null)
        return 0;
      return i.intValue();
    }
    private CounterStore() {
      filePath = "";
      load();
    }
    /**
     * Snapshot of the current keys in Hashtable enumeration order, which is unsorted; later
     * updates do not change the returned list.
     */
    public List<String> listKeys() {
      List<String> list = new ArrayList<String>();
      for( Enumeration e = counts.keys(); e.hasMoreElements();) {
        String key = e.nextElement().toString();
        list.add(key);
      }
      return list;
    }
    /**
     * Stores nCount whether or not the key exists, with no range check.
     */
    public synchronized void set(String sKey, int nCount) {
      Integer count = counts.get(sKey);
      if(count == null) {
        count = new Integer(nCount);
        counts.put(sKey, count);
      }
      else {
        counts.put(sKey, new Integer(nCount));
      }
    }
    /**
     * Raises a counter only when the stored value is lower than nCount, and a new key takes nCount
     * as given. A raise to more than 2147483645 stores 1 instead, the same bound increment uses.
     * Example: with 5 stored, nCount 3 leaves 5 and nCount 9 stores 9.
     */
    public synchronized void setAtLeast(String sKey, int nCount) {
      Integer count = counts.get(sKey);
      if(count == null) {
        count = new Integer(nCount);
        counts.put(sKey, count);
      }
      else {
        if(count < nCount) {
          if(nCount > 2147483645)
            nCount = 1;
          counts.put(sKey, new Integer(nCount));
        }
      }
    }
    /**
     * Returns the new value, and a missing key starts at 1. Once the next value would pass
     * 2147483645 the counter wraps to 1: 2147483644 becomes 2147483645, and the next increment
     * gives 1.
     */
    public synchronized int increment(String sKey) {
      Integer count = counts.get(sKey);
      if(count == null) {
        count = new Integer(1);
        counts.put(sKey, count);
        return 1;
      }
      else {
        int n = count.intValue() + 1;
        if(n > 2147483645) // Prevent the limit of integer field from being exceeded
          n = 1;
        counts.put(sKey, new Integer(n));
        return n;
      }
    }
    /**
     * filePath only matters on the very first call of either factory; after that the existing
     * instance comes back unchanged.
     */
    public static CounterStore getInstance(String filePath) {
      if(instance == null)
        instance = new CounterStore(filePath);
      return instance;
    }
    private CounterStore(String filePath) {
      this.filePath = filePath;
      load();
    }
    public static CounterStore getDefaultInstance() {
      if(instance == null)
        instance = new CounterStore();
      return instance;
    }
    /**
     * Prints every key with its count, prompts for a key and a value, and applies the value
     * through setAtLeast, so counters can only be raised here. The key list is captured once, so
     * keys added in the loop are not listed. The loop ends when the entered key matches a fixed
     * word, ignoring case, or when the value does not parse. System.exit then runs the shutdown
     * hook, which saves.
     */
    public static void main(String[] args) {
      
      List<String> list = CounterStore.getDefaultInstance().listKeys();
      String keyToAdjust = null;
      int newValue = -1;
      
      do {
        System.out.println(unnamed.Strings.decode(""));
        // i advances inside the getCount argument, after list.get(i) for the name has already been
        // evaluated, so the name and the count refer to the same key.
        for(int i=0;i<list.size();) {
          System.out.println(list.get(i) + unnamed.Strings.decode("") + CounterStore.getDefaultInstance().getCount(list.get(i++)));
        }
        System.out.println(unnamed.Strings.decode(""));
        keyToAdjust = FileUtils2.prompt(unnamed.Strings.decode(""), unnamed.Strings.decode(""));
        if(keyToAdjust.equalsIgnoreCase(unnamed.Strings.decode("")))
          break;
        String valueString = FileUtils2.prompt(unnamed.Strings.decode(""), "");
        try {
          newValue = Integer.parseInt(valueString);
          CounterStore.getDefaultInstance().setAtLeast(keyToAdjust, newValue);
        } 
        catch(Exception anyException) {
          System.out.println(unnamed.Strings.decode(""));
          break;
        }
      } while(keyToAdjust != null);
      System.out.println(unnamed.Strings.decode(""));
      System.exit(0);
    }
    /**
     * Starts periodic saving and registers the shutdown hook, then reads the file. A missing file,
     * an unreadable file or a null result each leave an empty table with initial capacity 11.
     */
    private void load() {

      startSaveThread();
      addShutdownHook2();
      File file = new File(filePath);
      if(!file.exists()) {
        counts = new Hashtable<String, Integer>(11);
        return;
      }

      try {
        counts = (Hashtable<String, Integer>) FileUtils2.loadObject(false, file.getAbsolutePath());
        // A null result is treated as a bad file: it is logged, the file is deleted, and an empty
        // table takes its place.
        if(counts == null) {
          PerfLog.logAt(30000, this, unnamed.Strings.decode("") + filePath + unnamed.Strings.decode(""));
          file.delete();
          counts = new Hashtable<String, Integer>(11);
        }
      } 
      catch(IOException IOe) {
        PerfLog.logAt(30000, this, unnamed.Strings.decode("") + IOe.getMessage());
        counts = new Hashtable<String, Integer>(11);
      }
      catch(ClassNotFoundException cnfe) {
        PerfLog.logAt(30000, this, unnamed.Strings.decode("") + cnfe.getMessage());
        counts = new Hashtable<String, Integer>(11);
      }
      catch(Exception e) {
        PerfLog.logAt(30000, this, unnamed.Strings.decode("") + e.getMessage());
        counts = new Hashtable<String, Integer>(11);
      }
    }
    /**
     * Writes the whole table to filePath. Any exception is logged and reported as false, so the
     * save thread and shutdown hook keep going.
     */
    synchronized public boolean save() {
      try{
        FileUtils2.saveObject(false, counts, filePath);
      }
      catch(IOException IOe) {
        PerfLog.logAt(30000, this, unnamed.Strings.decode("") + IOe.getMessage());
        return false;
      }
      catch(Exception e) {
        PerfLog.logAt(30000, this, unnamed.Strings.decode("") + e.getMessage());
        return false;
      }
      return true;
    }
    /**
     * Sleeps saveIntervalMs, then saves, and repeats until the thread is interrupted. Nothing in
     * this class interrupts it.
     */
    private void startSaveThread() {
      Runnable runnable = new Runnable() {
        public void run() {
          while(true) {
            try {
              Thread.sleep(saveIntervalMs);
              save();
            } 
            catch(InterruptedException e) {
              break;
            }
          }
        }
      };
      Thread thread = new Thread(runnable);
      thread.start();
    }
    /**
     * Saves once more at JVM shutdown, so changes made since the last periodic save are written
     * too.
     */
    private void addShutdownHook2() {
      Runnable runnable = new Runnable() {
        public void run() {
          save();
        }
      };
      Thread shutdown = new Thread(runnable);
      Runtime.getRuntime().addShutdownHook(shutdown);
    }
}

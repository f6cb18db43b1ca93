/*
 * Keeps a process-wide, in-memory list of timestamped activity records that callers add through
 * addEntry and query by type through findByType. The single instance registers itself with the
 * Watchdog when it is first created. Each check callback that is not a shutdown drops records
 * older than ten minutes, so the list holds only recent activity.
 */
package com.velronia.sradef.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.velronia.util.FileUtils2;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;

import unnamed.StringDecoder;

public class ActivityTracker implements WatchdogListener {
  /**
   * The Vector starts with room for 100 records; purgeExpired later swaps this reference for a new
   * list.
   */
  private List<Entry> entries = new Vector<Entry>(100);
  private static ActivityTracker instance = null;
  private static String mutex = "mymutex";

  private static class Entry {
    String name, owner, type, code;
    long timestamp;

    public String getAge() {
      return FileUtils2.formatDuration(System
        .currentTimeMillis()
        - timestamp);
    }

    public String getTimestamp() {
      return FileUtils2.formatTime(timestamp);
    }
  }

  private ActivityTracker() {
    Watchdog.getInstance().addListener(this);
  }

  /**
   * A null or empty code returns the entry list itself; otherwise a new list holds the records
   * whose type equals code, in insertion order.
   */
  public List<ActivityTracker.Entry> findByType(String code) {
    if (code == null || code.length() == 0) {
      return entries;
    }

    List<Entry> tmp = new ArrayList<Entry>(50);

    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i).type.equals(code)) {
        tmp.add(entries.get(i));
      }
    }

    return tmp;
  }

  public static ActivityTracker getInstance() {
    // Locking on the shared static mutex means the instance is created at most once across
    // threads, so the Watchdog gets exactly one listener from this class.
    synchronized (mutex) {
      if (instance == null) {
        instance = new ActivityTracker();
      }

      return instance;
    }
  }

  @Override
  public String getDescription() {
    return StringDecoder.decode("");
  }

  @Override
  public void onCheck(boolean shutDown) {
    // During shutdown the purge is skipped and every record is kept.
    if (shutDown) {
      return;
    }

    purgeExpired();
  }

  // Remove after 10 minutes
  private void purgeExpired() {
    List<Entry> avail = new Vector<Entry>(300);

    long now = System.currentTimeMillis();
    // 10 * 60 * 1000 = 600000 ms. A record stamped exactly 600000 ms ago fails the strict
    // greater-than test below and is dropped.
    long threshold = now - 10 * 60 * 1000;

    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i).timestamp > threshold) {
        avail.add(entries.get(i));
      }
    }

    entries.clear();
    entries = avail;
  }

  public int addEntry(String name, String owner, String code, String type) {
    Entry e = new Entry();
    e.name = name;
    e.owner = owner;
    e.code = code;
    e.type = type;
    e.timestamp = System.currentTimeMillis();

    entries.add(e);
    // Returns the list size after adding, for example 1 when the list was empty beforehand.
    return entries.size();
  }

}

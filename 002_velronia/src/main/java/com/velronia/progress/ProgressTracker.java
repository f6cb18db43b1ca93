package com.velronia.progress;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

/**
 * <p>Tracks progress of lengthy processes.</p> 
 * 
 * This is a singleton class, there can only be one of these in the system. 
 */
public class ProgressTracker {
  private int       count      ;   // Number of items
  private int       total      ;
  private int       current    ;
  private int       finishedCount;
  private String    currentName;
  private String    label; // What this tracker is tracking
  
  private boolean   done = false;
  
  private int       eventCount;
  
  private static ProgressTracker instance = null ;
  
  private boolean      trackItems = false;
  private Hashtable<String, ProgressItem> items = new Hashtable<String, ProgressItem>(5);
  
  private ProgressTracker() {
    reset();
  }
  
  /**
   * Call this method with a unique name to update the progress 
   * of an item. This method is suitable when multiple items within the same subsystem are 
   * being tracked.
   */
  public void updateItem(String name, int current, int total) {
    if (!name.equals(currentName)) {
      count++;    // Record a different count.
    }
    if (trackItems) {
      ProgressItem item = items.get(name);
      if (item == null) {
        item = new ProgressItem();
        item.name = name;
        item.total= total;
        items.put(name, item);
      }
      item.current = current;
    } else {
      this.currentName  = name;
      this.current      = current;
      this.total        = total;
    }
  }
  
  public void finishItem(String name) {
    ProgressItem item = items.get(name);
    if (item != null) {
      items.remove(name);
    }
    if (!trackItems) { 
      this.current = total;
    }
    finishedCount++;
  }

  public List<String> listItems() {
    if (trackItems) {
      Enumeration<String> iter = items.keys();
      List<String> list = new ArrayList<String>(items.size());
      while(iter.hasMoreElements()) {
        list.add(iter.nextElement());
      }
      return list;
    }
    return null;  
  }

  /**
   * Determines the % of completion 
   */
  public float getPercent(String name) {
    if (trackItems) {
      ProgressItem item = items.get(name);
      if (item == null) {
        return -1;
      }
      return (float)item.current/(float)item.total*100;
    }
    if (current <= 0 || total <= 0) {
      return 0;
    }
    return (float)current/(float)total*100;
  }
  
  /**
   * Determines the % of completion and returns it in a formatted string.
   */
  public String formatPercent(String name) {
    float perc = getPercent(name);
    if (perc <= 0) {
      return "";
    }
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(1);
    nf.setMinimumFractionDigits(1);
    return nf.format(perc)+StringDecoder.decode("");
  }
  
  public synchronized void recordEvent() {
    this.eventCount++;
  }

  public void reset() {
    if (trackItems) {
      this.items	  = new Hashtable<String, ProgressItem>(5); // Let's leave room for few progress bars.
    } else {    	
      this.done       = false;
      this.currentName= "";
      this.current    = -1;
      this.total      = -1;
      this.count      = 0;
      this.eventCount = 0;
    }
  }

  public boolean isDone() {
    return done;
  }

  public int getCurrent() {
    return current;
  }

  public int getCount() {
    return count;
  }

  public String getCurrentName() {
    return currentName;
  }

  public static ProgressTracker getInstance() {
    if (instance == null) {
      instance = new ProgressTracker();
    }
    return instance;
  }
  
  public void setTrackItems(boolean b) {
	this.trackItems = b;  
  }

  public int getTotal() {
    return total;
  }

  public String getLabel() {
    return label;
  }

  public int getFinishedCount() {
    return finishedCount;
  }

  public void markDone() {
    this.done = true;
  }

  public int getEventCount() {
    return eventCount;
  }

  public synchronized void setLabel(String label) {
    this.label = label;
  }  
}

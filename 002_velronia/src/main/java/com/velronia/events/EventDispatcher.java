/*
 * Fans file activity out to registered ActivityListeners through one shared instance. dispatch
 * returns at once unless a system property is set to something other than "false", ignoring case.
 * Otherwise it trims the home key and gives each listener its own new AuditEvent. Any Throwable is
 * logged, and listeners after the failing one do not get the event.
 */
package com.velronia.events;

import com.velronia.perflog.PerfLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

public class EventDispatcher {
  private static EventDispatcher instance = null;
  
  protected List<ActivityListener> listeners = new ArrayList<ActivityListener>();
  
  public static final String            VALUE_1 = "";
  public static final String            VALUE_2 = "";
  public static final String            VALUE_3 = "";
  public static final String            VALUE_4 = "";
  public static final String            VALUE_5 = "";
  
  /**
   * The first call creates the shared instance; later calls return that instance.
   */
  public static EventDispatcher getInstance() {
    if (instance == null) {
      instance = new EventDispatcher();
    }
    return instance;
  }

  private EventDispatcher() {
  }

  public void dispatch(File source, File target, StorageMode action, String user, String host, String address, String detail, String home, int sourceKind) {
    if (System.getProperty(StringDecoder.decode(""), "false").equalsIgnoreCase("false")) {
      return; // We are not "recording" this event.
    }

    try {
      if (home != null && home.endsWith(StringDecoder.decode(""))) {
        // Drops only the final character when the home key ends with the decoded suffix.
        home = home.substring(0, home.length()-1);
      }

      for(Iterator<ActivityListener> iter = listeners.iterator(); iter.hasNext();) {
        ActivityListener element = iter.next();
        // Each listener gets a separate event, so one listener changing the public fields cannot
        // affect the next.
        AuditEvent ae = new AuditEvent(source, target, action, user, host, address, detail, home);
        ae.sourceKind = sourceKind;
        element.onEvent(ae);
      }
    } catch(Throwable t) {
      PerfLog.logAt(40000, this, StringDecoder.decode("")+t.getMessage());
    }
  }

  /**
   * Null is ignored. A listener added twice stays twice and receives every event twice.
   */
  public void addListener(ActivityListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public int listenerCount() {
    return listeners.size();
  }

}

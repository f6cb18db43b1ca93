/*
 * Holds one shared, ordered list of HTTP session listeners that callers add to, remove from and
 * read back. The instance is created on the first getInstance call.
 */
package com.velronia.sradef.cache;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionListener;

public class SessionListenerRegistry {
  private List<HttpSessionListener> listeners = new ArrayList<HttpSessionListener>();
  private static SessionListenerRegistry instance = null;

  private SessionListenerRegistry() {
    
  }
  
  public void addListener(HttpSessionListener listener) {
    listeners.add(listener);
  }

  public void removeListener(HttpSessionListener listener) {
    // Removes only the first equal entry, so a listener added twice needs two removals.
    listeners.remove(listener);
  }

  public static SessionListenerRegistry getInstance() {
    if (instance == null) {
      instance = new SessionListenerRegistry();
    }
    
    return instance;
  }

  /**
   * Returns the live list, so later additions and removals show up in it.
   */
  public List<HttpSessionListener> getListeners() {
    return listeners;
  }
}

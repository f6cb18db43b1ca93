/*
 * Contract for components that can reset themselves and describe their status as text.
 */
package com.velronia.sradef.cache;

public interface StatusReporter {
  public void reset();
  public String describeStatus();  
}

/*
 * Extends FileStats with a boolean flag that callers set and read, false until setEnabled is
 * called.
 */
package com.velronia.util;

public class FlaggedEntry extends FileStats {
  private boolean enabled;

  public FlaggedEntry(int fileCount, long size) {
    super(fileCount, size);
  }
  
  public void setEnabled(boolean b) {
    this.enabled = b; 
  }
  
  public boolean isEnabled() {
    return this.enabled;
  }
}

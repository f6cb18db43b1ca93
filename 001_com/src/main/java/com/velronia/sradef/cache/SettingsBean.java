/*
 * Plain holder for a named setting with a string value and an enabled flag, read and written
 * through getters and setters; enabled stays false until it is set.
 */
package com.velronia.sradef.cache;

public class SettingsBean {
  private String name, value;
  private boolean enabled;
  
  public boolean isEnabled() {
    return enabled;
  }
  public void setValue(String value) {
    this.value = value;
  }
  public String getName() {
    return name;
  }
  public String getValue() {
    return value;
  }
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  public void setName(String name) {
    this.name = name;
  }
  
}

/*
 * A mutable holder pairing a string key and value with a boolean flag. The no-argument constructor
 * leaves both strings null and the flag false, and every setter simply replaces its field.
 */
package com.velronia.codes;

/**
 * Holds a key-value pair together with a flag.
 */
public class MapEntry {

  private String key;
  private String value;
  private boolean flag;

  public MapEntry() {
  }

  public MapEntry(String key, String value, boolean flag) {
    this.key = key;
    this.value = value;
    this.flag = flag;
  }

  public boolean isFlag() {
    return flag;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public String getValue() {
    return value;
  }

  public String getKey() {
    return key;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setKey(String key) {
    this.key = key;
  }
}

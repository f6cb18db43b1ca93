package com.velronia.dns.lookup;

import java.util.EventObject;

public class ServerEvent extends EventObject {

  private String name = null;
  private int port = 0;
  private String text = null;
  private boolean named = false;

  public String getName() {
    return name;
  }
  public String getText() {
    return this.text;
  }
  public boolean isNamed() {
    return this.named;
  }

  public boolean isAnonymous() {
    if (isNamed()) {
      return false;
    } else {
      return true;
    }
  }

  public int getPort() {
    return this.port;
  }
  public ServerEvent(Object source, String name, String text) {
    super(source);
    this.named = true;
    this.name = name;
    this.text = text;
  } 

  public ServerEvent(Object source, int port, String text) {
    super(source);
    this.named = false;
    this.port = port;
    this.text = text;
  } 
}

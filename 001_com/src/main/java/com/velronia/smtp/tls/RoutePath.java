package com.velronia.smtp.tls;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.StringDecoder;

/**
 * Stores a mailbox together with
 * its list of route hops.
 * 
 *
 */
public final class RoutePath{

  String mailbox;
  Vector<String> hops = new Vector<String>();

  
  public RoutePath(String mailbox){
    this.mailbox = mailbox;  
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString(){

    StringBuffer sb = new StringBuffer();
    sb.append('<');

    Enumeration<String> en = hops.elements();
    if (en.hasMoreElements()){
      sb.append('@');
      sb.append(en.nextElement());
      while(en.hasMoreElements()){
        sb.append(StringDecoder.decode(""));
        sb.append(en.nextElement());
      }      
      sb.append(':');
    }
    sb.append(mailbox);

    sb.append('>');

    return sb.toString();
  }

  /**
   * Adds a hop to the routing list
   * 
   * @param hop The hop name
   */
  public void addHop(String hop){
    hops.addElement(hop);
  }
  
  
}

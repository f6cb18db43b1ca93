/*
 * Contract for turning one string into another, through decode or transform.
 */
package com.velronia.mail.attach;

public interface LineRewriter {
  
  public String decode(String orginal);
  

  public String transform(String original);
}

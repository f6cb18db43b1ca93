package com.velronia.dom;

public interface Markup
{
  /**
   * Encodes the given value for the given key.
   * 
   * @param key
   *          the key
   * @param value
   *          the value
   * @param context
   *          the output format
   * @return the encoded data
   */
  String encode(String key, Object value, OutputFormat context);
  
  /**
   * Decodes the given token for the given key.
   * 
   * @param key
   *          the key to be decoded
   * @param token
   *          the token to be decoded
   * @param context
   *          the output format
   * @return the decoded data
   */
  Object decode(String key, String token, OutputFormat context);
  
  /**
   * Returns the name of the markup.
   */
  String getName();
  
  /**
   * Returns the value of the markup.
   */
  String getValue();
}

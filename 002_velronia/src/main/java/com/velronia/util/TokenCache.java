/*
 * Issues random one-use tokens and keeps, for each token, its creation time and whether it has
 * been claimed. createToken hashes the current time together with a SecureRandom long, stores the
 * entry and prunes old ones. claim succeeds only once per token, and only within ten minutes of
 * creation. Both paths call evictExpired, so expired tokens are dropped when the cache is used
 * rather than by a timer.
 */
package com.velronia.util;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

public class TokenCache {
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();
  private static TokenCache instance = null;
  public static TokenCache getInstance() {
    if(instance == null)
      instance = new TokenCache();
    return instance;
  }
  Hashtable<String, TokenEntry> tokens;
  private TokenCache() {
    tokens = new Hashtable<String, TokenEntry>();
  }
  public String createToken() {
    String sTime          = System.currentTimeMillis() + "";
    // Tokens made in the same millisecond still get different hash input from the random long.
    String sToken         = DigestUtils.hexDigestUtf8(sTime + ":" + SECURE_RANDOM.nextLong());
    TokenEntry entry      = new TokenEntry();
    entry.created         = System.currentTimeMillis();
    entry.claimed         = false;
    
    tokens.put(sToken, entry);
    evictExpired();
    return sToken;
  }
  /**
   * Returns true if the marked token does exist, is not claimed and is not older than ten minutes.
   */
  public synchronized boolean claim(String sToken) {
    // Evicting first means a token older than ten minutes is already gone and reports false. A
    // successful claim keeps the entry, so the same token returns false until it is evicted.
    evictExpired();
    TokenEntry entry = tokens.get(sToken);
    if(entry == null)
      return false;
    if(!entry.claimed) {
      entry.claimed = true;
      return true;
    }
    return false;
  } 
  /**
   * Removes each entry created more than 600000 ms (10 * 60 * 1000) ago, recomputing the cutoff
   * for each entry. Removing while enumerating is allowed here because Hashtable key enumerations
   * do not fail fast.
   */
  public void evictExpired() {
    int nTenMinutes = 600000;
    for(Enumeration iter = tokens.keys(); iter.hasMoreElements();) {
      String token          = (String) iter.nextElement();
      TokenEntry entry      = tokens.get(token);
      // A key seen by the enumeration may already have been removed, so a null entry is skipped.
      if(entry != null) {
        if(entry.created < (System.currentTimeMillis() - nTenMinutes)) {
          tokens.remove(token);
        }
      }
    }
  }
  // Creation time and claim state of an issued token
  static class TokenEntry {
    /**
     * Default creation time; createToken sets it again right after construction.
     */
    long created = System.currentTimeMillis();
    boolean claimed = false;
  }
}

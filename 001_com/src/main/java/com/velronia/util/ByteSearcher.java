/*
 * Finds the first index of a byte pattern in a byte array with Knuth-Morris-Pratt matching, in
 * time linear in both lengths.
 */
package com.velronia.util;

public class ByteSearcher {

  // Prefix table for a Knuth-Morris-Pratt search.
  private int[] buildFailureTable(byte[] pattern) {
    // failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
    // suffix; for ABAB the table is 0,0,1,2.
    int[] failure = new int[pattern.length];
    int j = 0;
    for (int i = 1; i < pattern.length; i++) {
      while (j > 0 && pattern[j] != pattern[i])
        j = failure[j - 1];
      if (pattern[j] == pattern[i])
        j++;
      failure[i] = j;
    }
    return failure;

  }

  public int indexOf(byte[] data, byte[] pattern) {
    int[] failure = buildFailureTable(pattern);

    int j = 0;
    if (data.length == 0)
      return -1;
    for (int i = 0; i < data.length; i++) {
      while (j > 0 && pattern[j] != data[i])
        j = failure[j - 1];
      if (pattern[j] == data[i])
        j++;
      if (j == pattern.length)
        return i - pattern.length + 1;
    }

    return -1;

  }

}

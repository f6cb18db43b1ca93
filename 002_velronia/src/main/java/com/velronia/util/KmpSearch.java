/*
 * Finds the first index of a byte pattern in a byte array. `buildFailureTable` stores, for each
 * prefix of the pattern, the length of its longest proper prefix that is also a suffix. `indexOf`
 * uses that table to fall back within the pattern instead of reading source bytes again.
 */
package com.velronia.util;

/**
 * Knuth-Morris-Pratt pattern matching algorithm
 */
public class KmpSearch {
  public int indexOf(byte[] source, byte[] target) {
    int sindex = 0, sl = source.length;
    int tindex = 0, tl = target.length;
    int strpos = -1;

    int[] lps = buildFailureTable(target);

    if (source.length == 0) {
      return strpos;
    }

    while (sindex < sl) {
      while (tindex > 0 && target[tindex] != source[sindex]) {
        tindex = lps[tindex - 1];
      }
      if (target[tindex] == source[sindex]) {
        tindex++;
      }
      if (tindex == tl) {
        // The match ends at `sindex`; for example, a target of length 3 ending at index 5 starts
        // at 5 - 3 + 1 = 3.
        strpos = sindex - tl + 1;
        break;
      }
      sindex++;
    }

    return strpos;
  }

  private int[] buildFailureTable(byte[] s) {
    int len = s.length;
    int[] t = new int[len];

    int pos = 1, cnd = 0;
    while (pos < len) {
      while (cnd > 0 && s[cnd] != s[pos]) {
        cnd = t[cnd - 1];
      }
      if (s[cnd] == s[pos]) {
        cnd += 1;
      }
      t[pos] = cnd;
      pos += 1;
    }
    return t;
  }
}

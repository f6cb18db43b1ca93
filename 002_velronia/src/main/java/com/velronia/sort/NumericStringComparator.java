/*
 * Orders strings by the long value NetmaskFormatter.ipToLong gives them. If either string fails to
 * convert, it falls back to plain String.compareTo.
 */
package com.velronia.sort;

import com.velronia.dns.lookup.NetmaskFormatter;
import com.velronia.core.exceptions.CheckedWrapperException;

import java.util.Comparator;

public class NumericStringComparator implements Comparator<String> {
  public NumericStringComparator() {
    super();
  }

  @Override
  public int compare(String s1, String s2) {
    // A null on either side compares as equal to anything.
    if (s1 == null || s2 == null) {
      return 0;
    }

    // A pair where only one side converts also falls back to text order.
    try {
      long a = NetmaskFormatter.ipToLong(s1);
      long b = NetmaskFormatter.ipToLong(s2);
      return Long.compare(a, b);
    } catch (CheckedWrapperException err) {
      // Not convertible to a number, fall back to plain text order.
      return s1.compareTo(s2);
    }
  }
}

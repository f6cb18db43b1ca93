/*
 * Maps a service name to a category string. Restaurant maps to itself, four other known names map
 * to decoded values, and null, empty or unknown names map to OTHER.
 */
package com.velronia.sradef.cache;

import unnamed.StringDecoder;

public class ServiceCategory {
  public static final String OTHER = "Other";
  public static final String DOCTOR = "Doctor";
  public static final String RESTAURANT = "Restaurant";
  public static final String HANDYMAN = "Handyman";
  public static final String PLUMBER = "Plumber";
  public static final String CLEANING_SERVICE = "CleaningService";

  public static String toCategory(String name) {
    // Matching is case-sensitive, so "doctor" falls through to OTHER.
    if (name == null || name.length() == 0) {
      return OTHER;
    } else if (name.equals(DOCTOR)) {
      return StringDecoder.decode("");
    } else if (name.equals(RESTAURANT)) {
      return RESTAURANT;
    } else if (name.equals(PLUMBER)) {
      return StringDecoder.decode("");
    } else if (name.equals(HANDYMAN)) {
      return StringDecoder.decode("");
    } else if (name.equals(CLEANING_SERVICE)) {
      return StringDecoder.decode("");
    } else {
      return OTHER;
    }
  }
}

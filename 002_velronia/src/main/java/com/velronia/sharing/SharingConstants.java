/*
 * Defines two string constants that implementing classes, such as SharingRpcServlet, inherit.
 */
package com.velronia.sharing;

public interface SharingConstants {
  public static final String QUICK_SHARE = "isQuickShare";
  public static final String QUICK_SHARE_FOR_UPLOADS = "isQuickShareForUploads";
  }

package com.velronia.quickshare;

/** 
 * Constants shared by the QuickShare servlets
 */
public interface QuickShareKeys {
	public static final String quickShareParam        = "isQuickShare";         //$NON-NLS-1$
	public static final String quickShareUploadsParam = "isQuickShareForUploads"; //$NON-NLS-1$
}

/*
 * Declares the callback through which upload events reach observers. The int code takes one of the
 * constants below.
 */
package com.velronia.wefmanager.event;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface EventListener {

	public static final int CODE_NONE = 0;
	public static final int CODE_FAILED = -1;
	public static final int CODE_LIMIT = 4;
	
	/**
	 * CODE_FIRST and CODE_START share the value 1, so listeners cannot tell them apart by code.
	 */
	public static final int CODE_FIRST = 1;
	public static final int CODE_START = 1;
	public static final int CODE_RESUME = 2;
	public static final int CODE_END = 3;
		
	void onEvent(HttpServletRequest request, List<File> files, int code, String licenseInfo, int percentCompleted, Object message, String payload);
}

/*
 * Serializable holder of a label, a path and a mode, where mode defaults to MODE_BASIC (1).
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class ServerSettings implements Serializable
{
	public static final int MODE_BASIC = 1;
	public static final int MODE_FULL = 2;
	
	public String label;
	public int mode = MODE_BASIC;
	public String path;
}

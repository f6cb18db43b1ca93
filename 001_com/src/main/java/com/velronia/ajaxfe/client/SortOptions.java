/*
 * Serializable settings with public fields; mode starts at MODE_SINGLE (1), and MODE_MULTI (2) is
 * the other defined value.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class SortOptions implements Serializable {

	public int mode = MODE_SINGLE;
	public String sortField;
	public String sortOrder;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;
}

package com.velronia.delta;

	/**
	 * <p>This class holds information about a part corresponding to a splitter object.</p>
	 */
	public class PartInfo {
		int index;
		long size;
	}

package com.velronia.wefmanager.recycle;

/**
 * Order in which the recycle bin lists its entries.
 */
public enum SortMode {
	DEFAULT, NATURAL, PATH, MODIFIED, DELETION_TIME_DESC, SIZE_ASC, SIZE_DESC
}

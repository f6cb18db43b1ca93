package com.velronia.wefmanager.recyclebin;

/**
 * Order in which the recycle bin lists its items.
 */
public enum SortOrder {
	DEFAULT, ENTRY, NATURAL, NAME_ASC, NAME_DESC, TIME_ASC, TIME_DESC
}

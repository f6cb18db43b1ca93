package com.velronia.wefmanager.recyclebin;

/**
 * Kind of key a listed storage entry stands for.
 */
public enum ItemKind {
	RECYCLE_KEY, ENCODED
}

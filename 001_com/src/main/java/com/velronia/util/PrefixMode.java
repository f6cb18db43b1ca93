package com.velronia.util;

/** Where SpecParser applies a wildcard prefix. */
public enum PrefixMode {
	LEADING, TRAILING, BOTH
}

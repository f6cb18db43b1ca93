package com.velronia.fileops;

/**
 * The kinds of configuration file ConfigLocator looks up.
 */
public enum ConfigKind {
	DIRECT, MAIN, SECONDARY, LOCAL, USER, DEFAULT
}

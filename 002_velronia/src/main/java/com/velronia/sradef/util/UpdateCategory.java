package com.velronia.sradef.util;

/**
 * How an available update is to be installed.
 */
public enum UpdateCategory {
	NORMAL,IMPORTANT,MANUAL,AUTOMATIC;
}

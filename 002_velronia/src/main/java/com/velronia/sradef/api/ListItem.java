package com.velronia.sradef.api;

/**
 * An entry shown in a list: its header, its time and its link text.
 */
public interface ListItem {

	String getHeader();

	long now();

	String format(String separator, String removable);
}

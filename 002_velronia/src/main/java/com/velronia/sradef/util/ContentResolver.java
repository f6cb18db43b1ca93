package com.velronia.sradef.util;

/**
 * Singleton that hands raw lines to the registered handler. Without a
 * handler every line is accepted.
 */
public class ContentResolver {
	
	private static ContentResolver instance = null;
	private ContentLineHandler contentItem;

	private ContentResolver() {
	}

	public static ContentResolver getInstance() {
		if (instance == null) {
			instance = new ContentResolver();
		}
		return instance;
	}

	public void setContentItem(ContentLineHandler item) {
		contentItem = item;
	}

	public boolean loadFromLine(String rawData) {
		if (contentItem == null) return true;
		return contentItem.handle(rawData);
	}
}

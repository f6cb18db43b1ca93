package com.velronia.util;

import com.velronia.w.callbacks.StoredItem;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The stored items that are open: each adds itself when it is opened and removes itself when
 * it is closed.
 */
public class TaskRegistry {

	private static TaskRegistry instance;

	private final Set<StoredItem> items = Collections.newSetFromMap(new IdentityHashMap<StoredItem, Boolean>());

	public static synchronized TaskRegistry getInstance() {
		if (instance == null) {
			instance = new TaskRegistry();
		}
		return instance;
	}

	public synchronized void addItem(StoredItem item) {
		items.add(item);
	}

	public synchronized void removeItem(StoredItem item) {
		items.remove(item);
	}
}

/*
 * Singleton set of address patterns backed by a file in the server home directory. hasEntry
 * reloads the file when it has changed and reports whether an IP matches any stored pattern
 * through NetmaskFormatter.
 */
package com.velronia.wefmanager.servlet;

import com.velronia.sradef.config.ServerConfig;
import com.velronia.util.FileBackedSet;
import com.velronia.dns.lookup.NetmaskFormatter;

import java.io.File;
import java.util.Iterator;

import unnamed.StringDecoder;

public class SettingsStore extends FileBackedSet {
	
	private SettingsStore() {
		super(false, false, false);
	}
	
	@Override
	protected File getBackingFile() {
		return new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));	
	}	
	
	@Override
	protected String buildContent() {
		return StringDecoder.decode("");
	}

	private static SettingsStore instance = null;
	public static SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}	
	
	public boolean hasEntry(String ip) {
		// A missing file means that no address matches, and no reload is attempted.
		if (!getBackingFile().exists()) {
			return false;
		}
		reloadIfChanged();
		// getEntries returns a raw collection, so each element is cast to String.
		Iterator l = getEntries(false).iterator();
		while (l.hasNext()) {
			String plattern = (String) l.next();
			if (NetmaskFormatter.matches(ip, plattern)) {
				return true;
			}
		}
		return false;
	}	
}

/*
 * Deletes a session's files from the app's temp directory when that session ends; the single
 * instance registers itself with SessionListenerRegistry when getInstance first builds it.
 */
package com.velronia.wefmanager.support;

import com.velronia.sradef.util.SessionListenerRegistry;
import com.velronia.wefmanager.config.AppConfig;

import java.io.File;
import java.io.FilenameFilter;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Listens for HTTP Session Termination, and cleans up any files that was left behind.
 */
public class SessionCleanupListener implements HttpSessionListener {
	private static SessionCleanupListener instance = null;
	private SessionCleanupListener() {
		SessionListenerRegistry.getInstance().addListener(this);
	}
	/**
	 * The listener is registered only once getInstance has been called, since registration happens
	 * in the private constructor.
	 */
	public static SessionCleanupListener getInstance() {
		if (instance == null) {
			instance = new SessionCleanupListener();
		}
		return instance;
	}
	
	@Override
	public void sessionCreated(HttpSessionEvent event) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		deleteSessionFiles(event);
	}

	private void deleteSessionFiles(HttpSessionEvent event) {
		final String sessionId = event.getSession().getId();
		File tmpDir = new File(AppConfig.TEMP_DIR);
		if (tmpDir.exists() == false || tmpDir.isDirectory() == false) {
			return;
		}
		// Matches by prefix: for session id ab12, both ab12.tmp and ab12x.dat are selected.
		File[] files = tmpDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name == null) {
					return false;
				} else if (name.startsWith(sessionId)) {
					return true;
				} else {
					return false;
				}
			}
		});
		// listFiles returns null when the directory cannot be read, which ends cleanup without
		// deleting anything.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}
}

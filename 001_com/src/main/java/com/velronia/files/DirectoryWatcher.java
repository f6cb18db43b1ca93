/*
 * Watches directory trees through java.nio WatchService and forwards each create, delete or modify
 * event, with its full path, to every registered listener. watch registers a directory and all its
 * subdirectories, then starts one background thread running processEvents if none is running. That
 * thread blocks on take, maps each key back to its directory through watchKeys, and with recursive
 * set it registers newly created directories as they appear. The thread ends when stop closes the
 * service or when every watched key becomes invalid; a later watch recreates the service and
 * starts a new thread.
 */
package com.velronia.files;

import com.velronia.core.log.Logger2;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  This class keeps track of all the directories that are being
 *  watched and notifies registered listeners of changes, using
 *  "java.nio.file.WatchService".
 *
 *  This class initializes itself when it gets the first "watch" request
 *  and then provides notifications until it receives a stop() request,
 *  at which point it stops.
 */

public class DirectoryWatcher {
	/**
	 * Maps each registration key to the directory it was created for, because event contexts are
	 * relative names that must be resolved against that directory.
	 */
	private Map<WatchKey, Path> watchKeys;
	private WatchService watchService;
	/**
	 * False when the constructor could not create a WatchService; watch then refuses all requests
	 * and initError keeps the reason.
	 */
	private boolean available;
	private String initError;
	/**
	 * True while a processing thread exists; watch checks it so that at most one thread is started
	 * per run.
	 */
	private boolean running;
	private boolean recursive;
	private static final String LOG_TAG = "DirectoryWatcher";
	private List<WatchListener> listeners;

	private static DirectoryWatcher instance = null;
	/**
	 * Lazily creates the single shared instance on first call, so all callers share one service,
	 * one key map and one listener list.
	 */
	public static DirectoryWatcher getInstance() {
		if( instance == null) {
			instance = new DirectoryWatcher();
		}

		return instance;
	}

	/**
	 *  Runs on the watcher thread; a while(true) loop waits for events.
	 */
	private void processEvents() {
		if (this.watchService == null) {
			Logger2.log( 40000, this, unnamed.L.m(""));
			return;
		}

		Path dir;
		while (true) {
			WatchKey key;
			try {
				// take blocks until a key is signalled; closing the service in stop makes it throw
				// ClosedWatchServiceException, which ends the thread.
				key = this.watchService.take();
			} catch (InterruptedException x) {
				Logger2.log( 20000, LOG_TAG, unnamed.L.m("") + x.getMessage());
				return;
			} catch (ClosedWatchServiceException x) {
				Logger2.log( 10000, LOG_TAG, unnamed.L.m("") + x.getMessage());
				return;
			}

			dir = watchKeys.get(key);
			if (dir == null) {
				continue;
			}

			for (WatchEvent<?> event : key.pollEvents())  {
				WatchEvent.Kind<?> kind = event.kind();

				// OVERFLOW means events were lost and it has no path context, so it is skipped.
				if (kind == StandardWatchEventKinds.OVERFLOW) {
					continue;
				}

				WatchEvent<Path> ev = castEvent( event );
				Path name = ev.context();
				Path fullPath = dir.resolve(name);
				for( WatchListener listener : this.listeners) {
					// The type is mapped per listener; any kind other than the three registered
					// ones reaches listeners as OTHER.
					WatchEventType type = WatchEventType.OTHER;
					if( kind == StandardWatchEventKinds.ENTRY_CREATE) {
						type = WatchEventType.CREATED;
					} else if( kind == StandardWatchEventKinds.ENTRY_DELETE) {
						type = WatchEventType.DELETED;
					} else if( kind == StandardWatchEventKinds.ENTRY_MODIFY) {
						type = WatchEventType.MODIFIED;
					}

					listener.onEvent(fullPath, type );
				}

				if (this.recursive && (kind == StandardWatchEventKinds.ENTRY_CREATE)) {
					try {
						if (Files.isDirectory(fullPath, LinkOption.NOFOLLOW_LINKS)) {
							// Registering through watch walks the new directory's whole subtree;
							// since running is already true no second thread is started.
							this.watch(fullPath);
						}
					} catch (IOException x) {
					}
				}
			}

			// Resetting is required to receive further events on this key; a false result means
			// the directory is no longer watchable, and once no keys remain the thread stops and
			// clears running.
			boolean valid = key.reset();
			if (!valid) {
				watchKeys.remove(key);

				if (watchKeys.isEmpty()) {
					running = false;
					break;
				}
			}
		}
	}

	public void addListener( WatchListener listener) {
		// Duplicates are detected with equals, so the same listener is notified at most once per
		// event.
		if( this.listeners.contains( listener)) {
			Logger2.log( 40000, this, unnamed.L.m(""));
			return;
		}

		this.listeners.add( listener);
		Logger2.log( 10000, LOG_TAG, unnamed.L.m("") + this.listeners.size());
	}

	@SuppressWarnings("unchecked")
	static <T> WatchEvent<T> castEvent(WatchEvent<?> event) {return (WatchEvent<T>)event;}

	private DirectoryWatcher() {
		try {
			watchService = FileSystems.getDefault().newWatchService();
			watchKeys = new HashMap<WatchKey,Path>();
			available = true;
			running = false;
			recursive = true;
			listeners = new ArrayList<WatchListener>();
		} catch( IOException e) {
			Logger2.log( 40000, this, unnamed.L.m("") + e.getMessage());
			initError = e.getMessage();
			available = false;
		}
	}

	public boolean watch( Path path) throws IOException {
		if( available == false) {
			return false;
		}

		if( watchService == null) {
			// Recreates the service after stop has closed it and set the field to null.
			watchService = FileSystems.getDefault().newWatchService();
		}

		// preVisitDirectory registers the root and every subdirectory before they are descended
		// into; an IOException from any registration aborts the walk and propagates to the caller.
		Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attrs) throws IOException {
				DirectoryWatcher.this.registerDirectory( dir);
				return FileVisitResult.CONTINUE;
			}
		});

		if( running) {
			return true;
		}

		Runnable runnable = new Runnable() {
			public void run() {
				processEvents();
			}
		};

		running = true;

		Thread thread = new Thread( runnable);
		thread.setName( unnamed.L.m(""));
		thread.start();
		return true;
	}

	public void watchAll( List<Path> allWatches) throws IOException {
		if( allWatches == null || allWatches.size() == 0) {
			return;
		}

		for( Path watch : allWatches) {
			watch( watch);
		}
	}

	public void stop() throws IOException {
		if( running == false) {
			return;
		}

		if( this.watchService != null) {
			// running is cleared before closing, and closing wakes the blocked take so the thread
			// exits; the keys are dropped because they belong to the closed service.
			running = false;
			watchService.close();
			watchKeys.clear();
			watchService = null;
		}
	}

	public void restart( List<Path> allWatches) throws IOException {
		stop();
		watchAll( allWatches);
	}

	private void registerDirectory( Path dir) throws IOException {
		// Only create, delete and modify are requested; OVERFLOW is delivered regardless.
		WatchKey key = dir.register( this.watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
		this.watchKeys.put(key, dir);
	}

	public String getInitError() {
		return this.initError;
	}
}

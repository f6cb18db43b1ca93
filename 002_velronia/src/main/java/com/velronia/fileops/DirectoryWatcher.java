/*
 * Watches directory trees through one WatchService and turns create, delete and modify events into
 * VisitKind calls on registered FileVisitCallback listeners. watch registers a directory and its
 * subdirectories, and the first call starts one background thread running processEvents. That
 * thread blocks on take, maps each key to its directory, notifies every listener and registers new
 * subdirectories. The caller threads and the event thread share started, watchedPaths and
 * watchService; stop closes the service, ending the thread.
 */
package com.velronia.fileops;

import com.velronia.perflog.PerfLog;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DirectoryWatcher
{
	private static final String LOG_TAG = "DirectoryWatcher";
	private static DirectoryWatcher instance = null;
	private List<FileVisitCallback> listeners;
	private WatchService watchService;
	/**
	 * Events carry only names relative to their directory, so each key's directory is kept here
	 * for resolving them.
	 */
	private Map<WatchKey, Path> watchedPaths;
	private boolean recursive;
	private boolean started;
	/**
	 * False only when the constructor failed to create the service; watch then does nothing and
	 * returns false.
	 */
	private boolean running;
	private String initError;

	public void addListener(FileVisitCallback listener)
	{
		// list.contains uses equals, so an equal listener is rejected and logged.
		if (listeners.contains(listener))
		{
			PerfLog.logAt(40000, this, unnamed.A.j("")); 
		}
		else
		{
			listeners.add(listener);
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + listeners.size()); 
		}
	}

	private void processEvents()
	{
		if (watchService == null)
		{
			PerfLog.logAt(40000, this, unnamed.A.j("")); 
		}
		else
		{
			try
			{
				for (;;)
				{
					WatchKey key;
					try
					{
						key = watchService.take();
					}
					catch (InterruptedException x)
					{
						PerfLog.logAt(20000, LOG_TAG, unnamed.A.j("") + x.getMessage()); 
						
						break;
					}

					Path dir = watchedPaths.get(key);
					// Keys missing from the map are skipped without reset.
					if (dir == null)
					{
						continue;
					}

					for (WatchEvent<?> event : key.pollEvents())
					{
						WatchEvent.Kind<?> kind = event.kind();

						if (kind == StandardWatchEventKinds.OVERFLOW)
						{
							continue;
						}

						WatchEvent<Path> e = castEvent(event);
						// Example: dir /data and context a.txt give /data/a.txt.
						Path file = dir.resolve(e.context());

						for (FileVisitCallback l : listeners)
						{
							VisitKind visitKind = VisitKind.NONE;
							
							if (kind == StandardWatchEventKinds.ENTRY_CREATE)
							{
								visitKind = VisitKind.CREATED;
							}
							else
							if (kind == StandardWatchEventKinds.ENTRY_DELETE)
							{
								visitKind = VisitKind.DELETED;
							}
							else
							if (kind == StandardWatchEventKinds.ENTRY_MODIFY)
							{
								visitKind = VisitKind.MODIFIED;
							}
							
							l.visit(file, visitKind);
						}

						// Newly created subdirectories are watched as well
						if (recursive && kind == StandardWatchEventKinds.ENTRY_CREATE)
						{
							try
							{
								// NOFOLLOW_LINKS keeps a symlinked directory from being
								// registered; watch also registers subdirectories already inside
								// the new one.
								if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS))
								{
									watch(file);
								}
							}
							catch (IOException x)
							{
								// do nothing
							}
						}
					}

					// reset must be called to receive more events; once no valid key remains,
					// started is cleared so the next watch starts a fresh thread.
					boolean valid = key.reset();
					if (!valid)
					{
						watchedPaths.remove(key);

						if (watchedPaths.isEmpty())
						{
							started = false;
							break;
						}
					}
				}
			}
			catch (ClosedWatchServiceException e)
			{
				// stop closes the service, which makes take throw here and ends the thread.
				PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + e.getMessage()); 
			}
		}
	}

	public void watchAll(List<Path> paths) throws IOException
	{
		if (paths != null)
		{
			Iterator<Path> iterator = paths.iterator();
			while (iterator.hasNext())
			{
				Path p = iterator.next();
				watch(p);
			}
		}
	}

	public boolean watch(Path dir) throws IOException
	{
		boolean rc = false;

		if (running == true)
		{
			rc = true;

			if (watchService == null)
			{
				// Recreates the service that stop nulled, so restart can reuse the singleton.
				watchService = FileSystems.getDefault().newWatchService();
			}

			Files.walkFileTree(dir, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
				{
					registerDirectory(dir);
					return FileVisitResult.CONTINUE;
				}
			});

			if (started == false)
			{
				Runnable r;

				r = new Runnable()
				{
					@Override
					public void run()
					{
						processEvents();
					}
				};

				// Set before start so later watch calls do not spawn a second thread.
				started = true;
				Thread thread = new Thread(r);
				thread.setName(unnamed.A.j(""));
				thread.start();
			}
		}

		return rc;
	}

	private void registerDirectory(Path path) throws IOException
	{
		WatchKey key = path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
		watchedPaths.put(key, path);
	}

	static <T> WatchEvent<T> castEvent(WatchEvent<?> event)
	{
		// The cast holds because OVERFLOW, whose context is not a Path, is filtered out before
		// this is called.
		return (WatchEvent<T>) event;
	}

    public void restart(List<Path> list) throws IOException
    {
		// stop does nothing when no thread was started, so restart then only adds registrations.
		stop();
		watchAll(list);
    }

	public void stop() throws IOException
	{
		if (started == true && watchService != null)
		{
			started = false;
			watchService.close();
			
			watchedPaths.clear();
			watchService = null;
		}
	}

	private DirectoryWatcher()
	{
		try
		{
			watchService = FileSystems.getDefault().newWatchService();
			watchedPaths = new HashMap<WatchKey, Path>();
			this.running = true;
			started = false;
			this.recursive = true;
			listeners = new ArrayList<>();
		}
		catch (IOException e)
		{
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage()); 
			// On failure listeners and watchedPaths stay null and the message stays readable
			// through getInitError.
			initError = e.getMessage();
			running = false;
		}
	}

	public static DirectoryWatcher getInstance()
	{
		if (instance == null)
		{
			instance = new DirectoryWatcher();
		}

		return instance;
	}

	public String getInitError()
	{
		return initError;
	}
}

package com.velronia.util;

import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import unnamed.StringDecoder;

/**
 * Abstract base class that maintains an in-memory string set backed by a
 * config file on disk.  Subclasses provide the backing file via
 * {@link #getBackingFile()} and may customize file content generation
 * by overriding {@link #buildContent()}.
 *
 * <p>{@link #reloadIfChanged()} compares the backing file's last-modified
 * time against {@link #lastLoadedTime} and reloads only when the file has
 * changed on disk or is missing.</p>
 *
 * <p>When written, the backing file holds each line of the default content
 * preceded by a prefix, an empty line, and a footer from
 * {@link #getFooter()}.</p>
 *
 * @see FileBackedSet#getBackingFile()
 * @see FileBackedSet#contains(String)
 * @see FileBackedSet#getEntries(boolean)
 */
public abstract class FileBackedSet  {
	/** Whether entries are backed by a HashSet (true) or ArrayList (false). */
	protected boolean useHashSet;

	/** If false, entries are lowercased before lookup and comparison. */
	protected boolean caseSensitive;

	/** If true, the backing file is written if it does not yet exist. */
	protected boolean writeWhenMissing;
	protected Collection<String> entries;

	/** Timestamp (ms since epoch) of the last successful load. */
	protected long lastLoadedTime = 0;

	/**
	 * Constructs the set and loads the backing file.
	 * If {@code writeWhenMissing} is true and the file does not exist,
	 * {@link #writeFile(File)} creates it with default content from
	 * {@link #buildContent()}.
	 *
	 * @param useHashSet whether entries are stored in a {@link HashSet}
	 *        (true) or {@link java.util.ArrayList} (false)
	 * @param caseSensitive whether {@link #contains(String)} is case-sensitive
	 * @param writeWhenMissing whether to write the backing file if it
	 *        does not exist on disk
	 */
	public FileBackedSet (boolean useHashSet, boolean caseSensitive, boolean writeWhenMissing) {
		this.useHashSet = useHashSet;
		this.caseSensitive = caseSensitive;
		this.writeWhenMissing = writeWhenMissing;
		load();
	}

	/**
	 * Returns the {@link File} to load entries from.
	 *
	 * @return the backing file
	 */
	protected abstract File getBackingFile();

	/**
	 * Returns true if the collection of entries contains the given text.
	 *
	 * @param entry containing the string to search for
	 * @return true means the string was found
	 */	
	public boolean contains(String entry) {
		if (entries == null ) return false;
		if ( !caseSensitive ) entry = entry.toLowerCase();
		return entries.contains(entry);
	}

	/**
	 * Writes the entries to the backing file, one a line.
	 */
	public void save() {
		try {
			FileUtils2.writeLines(entries, getBackingFile(), false);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + getBackingFile() + StringDecoder.decode("") + e.getMessage());
		}
	}

	public boolean add(String entry, boolean toLower) {
		if (toLower)
			entry = entry.toLowerCase();
		if (entries == null)
			entries = useHashSet ? new HashSet<String>() : new ArrayList<String>();
		return entries.add(entry);
	}

	public boolean remove(String entry) {
		return entries != null && entries.remove(entry);
	}

	/**
	 * Writes the backing file in the expected format: each line of
	 * {@link #buildContent()} preceded by a prefix, followed by an empty
	 * line and a footer line, using {@link FileUtil#LINE_SEPARATOR} to
	 * separate lines.
	 *
	 * @param f file to write
	 */
	protected void writeFile(File f) {
		try {
			String content = buildContent();
			LineNumberReader r = new LineNumberReader(new StringReader(content));
			String next;
			StringBuffer buff = new StringBuffer();
			while ((next = r.readLine()) != null) {
				buff.append(StringDecoder.decode("")).append(next).append(FileUtils2.LINE_SEPARATOR);
			}
			buff.append(FileUtils2.LINE_SEPARATOR);
			buff.append(getFooter()).append(FileUtils2.LINE_SEPARATOR);
			FileUtils2.writeText(f, buff.toString());
		} catch (IOException ioe) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + f + StringDecoder.decode("") + ioe.getMessage());
		}
	}

	/**
	 * Returns a (possibly sorted) list of entries.
	 *
	 * @param sort whether to sort the entries alphabetically
	 * @return a list containing all entries from the backing file
	 */
	public List<String> getEntries(boolean sort) {
		List<String> innerentries = new ArrayList<String>();
		if ( entries!= null) innerentries.addAll( entries);
		if ( sort) Collections.sort(innerentries);
		return innerentries;
	}

	/**
	 * Builds the content of the backing file when it does not yet exist.
	 * Subclasses may override to customize the default content.
	 *
	 * @return the default file content
	 */
	protected String buildContent() {
		return StringDecoder.decode("");
	}

	/**
	 * Optional callback invoked after {@link #load()} completes, before
	 * {@link #lastLoadedTime} is updated.  Subclasses may override this
	 * to perform post-load actions.
	 */
	protected void onLoaded() {
	}

	/**
	 * Checks whether the backing file has been modified since the last
	 * load, or is missing, and reloads in that case.
	 *
	 * @return {@code true} if the file was reloaded, {@code false} if
	 *         the file has not changed
	 */
	protected boolean reloadIfChanged() {
		File f = getBackingFile();
		boolean isChanged = false;
		if ( !f.exists() || (f.lastModified() > lastLoadedTime )) {
			load();
			isChanged = true;
		}
		return isChanged;
	}
	
	/**
	 * Reads entries from the backing file into the collection and sets
	 * {@link #lastLoadedTime}.  If the file does not exist and
	 * {@link #writeWhenMissing} is true, writes default content via
	 * {@link #writeFile(File)}.
	 */
	protected void load() {
		File f = getBackingFile();
		if ( !(f.exists()) && writeWhenMissing) {
			writeFile(f);
		}
		if ( !f.exists()) {
			if ( entries == null) {
				entries = new ArrayList<String>();
				onLoaded();
				lastLoadedTime = 0;
			}
		} else {
			Collection<String> newentries;
			if ( useHashSet) {
				newentries = new HashSet<String>();
			} else {
				newentries = new ArrayList<String>();
			}
			FileUtils2.readLines(newentries, f, !caseSensitive);
			entries = newentries;
			onLoaded();
			lastLoadedTime = System.currentTimeMillis();
		}
	}

	/**
	 * Returns the footer line appended after all entries when writing
	 * the backing file.  Default implementation returns an empty
	 * string.
	 *
	 * @return footer line text
	 */
	protected String getFooter() {
		return "";
	}
}

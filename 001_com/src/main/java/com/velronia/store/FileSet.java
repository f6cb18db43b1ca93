package com.velronia.store;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of file changes made as one: files are removed by renaming them to a
 * marked name, and a target is merged onto a source by moving the source aside
 * and renaming the target to it. When one change can't be made, every change
 * made so far is undone and the set is empty again.
 */
public class FileSet {

	private static final String MARK = ".removed";

	/** The marked files held, each with the file it came from. */
	private final List<File[]> marked = new ArrayList<File[]>();

	/** The merges made: target and source. */
	private final List<File[]> merged = new ArrayList<File[]>();

	public File markFile(File file) {
		return new File(file.getParentFile(), file.getName() + MARK);
	}

	public File unmarkFile(File file) {
		String name = file.getName();
		if (name.endsWith(MARK)) {
			name = name.substring(0, name.length() - MARK.length());
		}
		return new File(file.getParentFile(), name);
	}

	/**
	 * Removes the file by marking it. Returns false, after undoing all, when it can't.
	 */
	public boolean add(File file) {
		File mark = markFile(file);
		if (!file.renameTo(mark)) {
			rollback();
			return false;
		}
		marked.add(new File[] { file, mark });
		return true;
	}

	/**
	 * Puts the target in place of the source; the old source is kept marked.
	 * Returns false, after undoing all, when it can't.
	 */
	public boolean merge(File source, File target) {
		if (source.exists() && !add(source)) {
			return false;
		}
		if (!target.renameTo(source)) {
			rollback();
			return false;
		}
		merged.add(new File[] { target, source });
		return true;
	}

	public int size() {
		return marked.size();
	}

	private void rollback() {
		for (int i = merged.size() - 1; i >= 0; i--) {
			merged.get(i)[1].renameTo(merged.get(i)[0]);
		}
		for (int i = marked.size() - 1; i >= 0; i--) {
			marked.get(i)[1].renameTo(marked.get(i)[0]);
		}
		merged.clear();
		marked.clear();
	}
}

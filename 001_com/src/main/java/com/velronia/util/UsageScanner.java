package com.velronia.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

/** Sums the files and bytes under a directory (FileUtils.summarizeWithSkip) into a UsageRecord. */
public class UsageScanner {

	public static UsageRecord summarize(File parent, FilenameFilter filter, boolean recurse) {
		return summarize(parent, filter, recurse, null);
	}

	public static UsageRecord summarize(File parent, FilenameFilter filter, boolean recurse, FileAcceptor fileAcceptor) {
		return toRecord(FileUtils.summarizeWithSkip(parent, filter, recurse, fileAcceptor));
	}

	private static UsageRecord toRecord(FileStats stats) {
		UsageRecord rec = new UsageRecord(0, 0L);
		rec.merge(stats);
		rec.addHits(stats.getDirs());
		if (stats.getChildren() != null) {
			for (Map.Entry<File, FileStats> child : stats.getChildren().entrySet()) {
				rec.addChild(child.getKey(), toRecord(child.getValue()));
			}
		}
		return rec;
	}
}

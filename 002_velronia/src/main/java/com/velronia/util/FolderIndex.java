/*
 * Keeps a list of labelled root folders and the FileStats gathered for each one. startRescan
 * summarizes every root on a background thread with FileUtils.summarize and stores the result
 * keyed by the root folder. Lookups for any folder resolve to the stats of the first root that
 * contains it. Until a root's rescan finishes, those lookups find no stats, and the count
 * accessors return 0.
 */
package com.velronia.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

public class FolderIndex {

    //~--- static inner classes -----------------------------------------------------------------

    private static class RootEntry {
        /**
         * Root folder used both as the key into folderStats and for prefix matching in findStats.
         */
        File   folder;
        String label;
    }

    //~--- fields -------------------------------------------------------------------------------

    List<RootEntry>                 roots       = new ArrayList<RootEntry>();
    /**
     * Written by the rescan thread and read by callers; Hashtable's synchronized get and put let
     * both happen concurrently.
     */
    Hashtable<File, FileStats> folderStats = new Hashtable<File, FileStats>();

    //~--- methods ------------------------------------------------------------------------------

    public void addRoot(String label, File folder) {
        RootEntry entry = new RootEntry();

        entry.label  = label;
        entry.folder = folder;
        roots.add(entry);
    }

    /**
     * Returns the stats of the first root, in insertion order, that equals the folder or whose
     * absolute path is a string prefix of it. The prefix test is textual, so a root /data also
     * matches /database. Returns null when no root matches or that root has not been scanned yet.
     */
    public FileStats findStats(File folder) {
        for (RootEntry re : roots) {
            if (re.folder.equals(folder)) {
                return folderStats.get(re.folder);
            }

            if (folder.getAbsolutePath().startsWith(re.folder.getAbsolutePath())) {
                return folderStats.get(re.folder);
            }
        }

        return null;
    }

    /**
     * Returns at once; each root's stats appear in folderStats as soon as its own scan finishes.
     */
    public void startRescan() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (RootEntry re : roots) {
                    rescan(re.folder);
                }
            }
        };

        Thread t = new Thread(r);

        t.start();
    }

    protected void rescan(File folder) {
        FileStats stats = FileUtils.summarize(folder, null, true);

        // A later rescan replaces the previous stats for that root.
        folderStats.put(folder, stats);
    }

    public int getDepth(File folder) {
        FileStats stats = findStats(folder);

        // Returns stats.files, or 0 when no stats are found.
        return ((stats == null)
                ? 0
                : stats.files);
    }

    public int getFileCount(File folder) {
        FileStats stats = findStats(folder);

        // Returns stats.dirs, or 0 when no stats are found.
        return ((stats == null)
                ? 0
                : stats.dirs);
    }

    /**
     * Returns a row for each child of the root folder, sorted by the fifth column in descending order.
     */
    public List<String[]> listRecentFiles(int rootFolderIndex, String folder) {
        // An out-of-range index throws IndexOutOfBoundsException. The root must have finished a
        // rescan, because stats is dereferenced without a null check.
        RootEntry rootEntry = roots.get(rootFolderIndex);
        FileStats stats     = folderStats.get(rootEntry.folder);
        List<String[]>   rows      = new ArrayList<String[]>();

        // A scan that recorded no children yields an empty list rather than an exception.
        if (stats.children == null) {
            return rows;
        }

        for (File child : stats.children.keySet()) {
            FileStats segmentStats = stats.children.get(child);

            rows.add(segmentStats.toRow(child));
        }

        // Sorts descending by column 4 parsed as a long, so a row with 500 comes before one with
        // 300; that column must hold a parsable number.
        Collections.sort(rows, new Comparator<String[]>() {

            @Override
            public int compare(String[] o1, String[] o2) {
                long ts1 = Long.parseLong(o1[4]);
                long ts2 = Long.parseLong(o2[4]);

                return Long.compare(ts2, ts1);
            }
        });

        return rows;
    }

    public int getRootCount() {
        return roots.size();
    }

    /**
     * Returns the sorted names of the children of the root folder at the given index.
     */
    public List<String> listFileNames(int rootFolderIndex) {
        RootEntry rootEntry = roots.get(rootFolderIndex);

        // Needs a completed rescan of the root, just as listRecentFiles does.
        return collectNames(folderStats.get(rootEntry.folder));
    }

    public File getRootFolder(int rootFolderIndex) {
        RootEntry rootEntry = roots.get(rootFolderIndex);

        return rootEntry.folder;
    }

    public String getRootLabel(int rootFolderIndex) {
        RootEntry rootEntry = roots.get(rootFolderIndex);

        return rootEntry.label;
    }

    public String describe(File folder) {
        FileStats stats = findStats(folder);

        if (stats == null) {
            // Fixed text is returned when no root covers the folder or its scan is not done.
            return StringDecoder.decode("");
        }

        return FileUtils2.formatSize(stats.getBytes());
    }

    /**
     * Collects the names of the direct children and sorts them.
     */
    private List<String> collectNames(FileStats stats) {
        // Unlike listRecentFiles, this does not check for a null children map.
        List<String> names = new ArrayList<String>();

        for (File f : stats.children.keySet()) {
            names.add(f.getName());
        }

        // Natural String order, which is case-sensitive: uppercase names sort before lowercase.
        Collections.sort(names);

        return names;
    }
}

/*
 * Wraps a File with a sort mode and a direction so that a collection of keys can be sorted by
 * modification time, length or name through Comparable.
 */
package com.velronia.util;

import java.io.File;

public class FileSortKey implements Comparable<FileSortKey> {
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_SIZE = 2;
    public static final int SORT_BY_NAME = 3;
    private int sortMode;
    private boolean descending;
    private File file; // File to sort on
    
    public FileSortKey( File f, int sortMode, boolean descending ) {
        this.file = f;
        this.sortMode = sortMode;
        this.descending = descending;
    }

    /**
     * An unknown sortMode leaves rc at 0, so all such keys compare equal. Example: lastModified
     * values 100 and 200 give -1; with descending set this becomes 1, so the newer file sorts
     * first.
     */
    @Override
    public int compareTo(FileSortKey o) {
         
        int rc = 0;
        switch( sortMode ) {
        case SORT_BY_DATE:
            rc = Long.compare(this.file.lastModified(), o.file.lastModified());
            break;
        case SORT_BY_SIZE:
            rc = Long.compare(this.file.length(), o.file.length());
            break;
        case SORT_BY_NAME:
            rc = this.file.getName().compareTo(o.file.getName());
            break;
        }
        // We always return ascending values. If it is to descend then flip the sign and return it.
        if ( descending ) {
            rc = rc * -1;
        }
        return rc;
    }

    public File getFile() {
        return this.file;
    }
}

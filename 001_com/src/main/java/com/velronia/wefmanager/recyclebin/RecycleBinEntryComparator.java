/*
 * Orders recycle-bin items newest first by comparing deletion times in reverse, the opposite of
 * the items' natural ordering.
 */
package com.velronia.wefmanager.recyclebin;

import java.util.Comparator;

public class RecycleBinEntryComparator implements Comparator<RecycleBinItem> {

     @Override
     public int compare(RecycleBinItem r1, RecycleBinItem r2) {
        return Long.compare(r2.deletedTime, r1.deletedTime);
     }
}

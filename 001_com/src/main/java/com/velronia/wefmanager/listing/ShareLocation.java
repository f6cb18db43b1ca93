/*
 * Describes one location inside a share. resolveRoot fills relativePath from fullPath and
 * shareName using ArchiveRegistry, and getDisplayPath joins relativePath and subPath into a
 * normalized path. Call resolveRoot only after shareName and fullPath are set: it reads both, and
 * a null shareName throws.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.FileUtils;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ShareLocation {

    public String shareName;
    public String fullPath;
    public String relativePath;
    public String subPath;
    public int sortOrder;
	public int priority;
    
    // Derives relativePath from fullPath, relative to the root of the share or home folder
    public void resolveRoot() {
        this.relativePath = this.fullPath;
        // For these two share names, the first archive folder whose path prefixes fullPath wins,
        // so list order matters; null or blank paths are skipped. The test is a plain string
        // prefix, so root /a also matches /ab/x and gives b/x.
        if ( shareName.equals("Home") || shareName.equals("SYNAMAN_USER_HOME")) {
            List<ArchiveFolder> collection = ArchiveRegistry.getInstance().getFolders();
            for (Iterator<ArchiveFolder> iterator = collection.iterator(); iterator.hasNext();) {
                ArchiveFolder folder = iterator.next();
                String rootPath = folder.getPath();
                if ( rootPath == null || rootPath.trim().length() == 0 ) continue;
                if ( fullPath.startsWith(folder.getPath()) ) {
                    this.relativePath = fullPath.substring(rootPath.length());
                    break;
                }
            }
        } else {
            CacheItem cacheItem = ArchiveRegistry.getInstance().find(shareName);
            // If no cache item is found, relativePath keeps the fullPath assigned above.
            if ( cacheItem != null ) { 
            	this.relativePath = cacheItem.getRelativePath(new File(fullPath));
            }
        }
    }
    
    public String getDisplayPath() {
        String thePath = null;

        // Nulls are replaced with empty strings in the fields themselves, so this getter also
        // changes state.
        if ( this.relativePath == null ) {
        	relativePath = "";
        }
        if ( this.subPath == null ) {
        	subPath = "";
        }

        StringBuilder b = new StringBuilder();
        
        // A separator is added only when both parts are non-empty. For example, docs and a.txt
        // give docs + SEPARATOR + a.txt, while an empty relativePath gives a.txt alone.
        if ( this.relativePath.isEmpty() ) {
        	b.append(this.subPath);
        } else if ( this.subPath.isEmpty() ) {
        	b.append(this.relativePath);
        } else {
        	b.append(this.relativePath);
        	b.append(FileUtils.SEPARATOR);
        	b.append(this.subPath);
        }

        thePath = FileUtils.normalizePath(b.toString(), false);
        return thePath;
    }
    
}

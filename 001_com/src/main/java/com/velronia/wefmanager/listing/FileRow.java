/*
 * Presents a RecycleBinItem as a listing row and reads every value from the item on each call,
 * with nothing cached. getRelativePath finds a root from an archive folder looked up by the item's
 * name when the owner is empty. Otherwise it uses the cache item found by the owner, then
 * relativizes the item's original location against that root.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.FileUtils;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.recyclebin.RecycleBinItem;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import unnamed.StringDecoder;

public class FileRow {
    
	private RecycleBinItem recycleBinItem;
	
	public FileRow(RecycleBinItem item) {
		this.recycleBinItem = item;
	}

	public String getFileName() {
		return recycleBinItem.getName();
	}
	
	public boolean isFolder() {
		return recycleBinItem.isFolder();
	}
	
	public String getSizeSummary() {
		
		File f = new File(recycleBinItem.getRecycledPath() );
		
		StringBuilder buffer = new StringBuilder();
		// The summary joins the recorded original size with the current size of the recycled copy
		// on disk. File.length gives 0 if that copy is missing.
		String s1 = FileUtils.formatSize(recycleBinItem.getOriginalSize());
		String s2 = FileUtils.formatSize(f.length());
		
		buffer.append(s1).append(StringDecoder.decode(""))
			  .append(s2);
		
		return buffer.toString();
	}   
	
    public String getRelativePath() {

        Path rootPath = null;
        String filePath = null;

        // An empty owner selects the archive-folder lookup. The owner must not be null, or equals
        // throws NullPointerException.
        if ( recycleBinItem.getOwner().equals("") ) {
          ArchiveFolder archiveFolder = ArchiveRegistry.getInstance().findFolder(recycleBinItem.getName());
          if ( archiveFolder == null ) {
              return StringDecoder.decode("");
          }
          rootPath = Paths.get(archiveFolder.getPath());

        } else {
            CacheItem cacheItem = ArchiveRegistry.getInstance().find(recycleBinItem.getOwner());
            if ( cacheItem == null ) {
                return StringDecoder.decode("");
            }
            rootPath = Paths.get(cacheItem.getRootPath());
        }           
        
        filePath = recycleBinItem.getOriginalPath();
        // For folders, the last path segment is replaced by getFolderName and the parent is kept.
        // For example, /r/x/old with folder name new becomes /r/x + SEPARATOR + new.
        if ( recycleBinItem.isFolder() ) {

            File f = new File ( filePath );
            filePath = f.getParentFile().getAbsolutePath() + FileUtils.SEPARATOR + recycleBinItem.getFolderName();
        }

        java.nio.file.Path p2 = Paths.get(filePath);
        // With root /r and file path /r/x/new, the result is x/new.
        return rootPath.relativize(p2).toString();
        
    }
	
	public String getDetail() {
		return recycleBinItem.identityKey();
	}

	
	/**
	 * Returns the item's deletion time formatted as date and time.
	 */
	public String getSizeText() {
		return FileUtils.formatDateTime(recycleBinItem.getDeletedTime());
	}
}

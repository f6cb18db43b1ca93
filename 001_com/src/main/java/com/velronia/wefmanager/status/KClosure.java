/*
 * Tracks one entry of a file tree with its path and backup path, and lets a caller climb toward
 * the root through repeated copy calls. Each copy keeps the owner and name and moves path, file
 * and backup path up one directory.
 */
package com.velronia.wefmanager.status;

import com.velronia.wefmanager.model.FileInfo;

import java.io.File;

class KClosure {
    File file;
    final FileInfo owner;
    String path;
    String backupPath;
    String name;

    /**
     * Returns the parent directory of path, not path itself: a/b/c.txt gives a/b, and a bare name
     * gives an empty string.
     */
    final String getPath() {
        if( this.path == null) {
            return "";
        }
        
        File f = new File( this.path);
        String newPath = "";
        if( f.getParentFile() != null) {
            return f.getParentFile().getPath();
        }
        
        return newPath;
    }
    
    private String getBackupDirectory() {
        if( this.backupPath == null) {
            return "";
        }
        
        File f = new File( this.backupPath);
        if( f.getParentFile() != null) {
            return f.getParentFile().getPath();
        }
        
        return "";
    }
    
    KClosure( FileInfo owner) {
        this.owner = owner;
    }

    // Builds the entry for the parent directory; null when the path is empty
    final KClosure copy() {
        KClosure parentInfo = new KClosure(this.owner);
        if( "".equals( this.path)) {
            return null;
        }

        parentInfo.name = this.name;
        File current = new File( this.path);
        // At the top, path becomes empty, so the next copy returns null. Example: a/b becomes a,
        // then empty, then null.
        if( current.getParent() == null) {
            parentInfo.path = "";
        } else {
            parentInfo.path = current.getParent();
        }

        // file must be set before copy, since its parent is taken here.
        parentInfo.file = this.file.getParentFile();
        parentInfo.backupPath = getBackupDirectory();
        return parentInfo;
    }
}

/*
 * Accumulates counts of files, directories and bytes for one node of a file tree, with an optional
 * map of child nodes keyed by File. A subtree's totals are folded in with mergeFrom, and toRow and
 * toString render the totals for display.
 */
package com.velronia.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileStats {
  protected int   files;
  protected int            dirs;
  protected long       bytes;
  
  /**
   * Five columns: absolute path, file count, directory count, formatted byte size, and raw byte
   * count.
   */
  public String[] toRow(File file) {
    String s[] = new String[5];
    
    s[0] = file.getAbsolutePath();
    s[1] = "" + files;
    s[2] = "" + dirs;
    s[3] = FileUtils2.formatBytes(bytes);
    s[4] = "" + bytes;
    
    return s;
  }
  public int getDirs() {
    return dirs;
  }
  public void addDirs(int i) {
    dirs += i;
  }
  public void incrementDirs() {
    dirs += 1;
  }
  public void setDirs(int i) {
    dirs = i;
  }
  public long getBytes() {
    return bytes;
  }
  public void addFiles(int i) {
    files += i;
  }
  /**
   * Zero and negative sizes are ignored, so addBytes and mergeFrom never lower the byte total.
   */
  public void addBytes(long l) {
    if(l > 0L)
      bytes += l;
  }
  public void setBytes(long l) {
    bytes = l;
  }
  public FileStats(int dirs, long bytes) {
    this.setBytes(bytes);
    this.setFiles(dirs);
  }
  /**
   * Adds the other node's three totals to this one; its children map is not copied.
   */
  public void mergeFrom(FileStats stats) {
    addBytes(stats.bytes);
    addFiles(stats.files);
    addDirs(stats.dirs);
  }
  public int getCount() {
    return files;
  }
  public int getFiles() {
    return files;
  }
  public void incrementFiles() {
    files += 1;
  }
  public void setFiles(int files) {
    this.files = files;
  }
  public String toString() {
    return unnamed.Strings.decode("") + files + unnamed.Strings.decode("") + FileUtils2.formatSize(bytes);
  }
  
  /**
   * Statistics of child entries, keyed by their file
   */
  protected Map<File, FileStats> children;
  public Map<File, FileStats> getChildren() {
    return children;
  }
  /**
   * The map is created on the first put, so getChildren returns null until a child has been added.
   */
  public void putChild(File f, FileStats stats) {
    if(children == null) {
      children = new HashMap<File, FileStats>();
    }
    children.put(f, stats);
  }
  /**
   * Looks the child up by a File built from parent and name. File equality compares path names, so
   * parent must be in the same form as the File used in putChild.
   */
  public FileStats getChild(File parent, String name) {
    File f2 = new File(parent, name);
    return children.get(f2);
  }
}

/*
 * Holds one file activity (action, user, host, address, detail, home key, source and target files)
 * and derives the text fields an audit record needs. Kind, directory path and file name are
 * computed on each call from the File objects, so each call checks the file system. Absent files
 * yield "-".
 */
package com.velronia.events;

import java.io.File;

public class AuditEvent {
  /**
   * DETECT makes getKindCode inspect targetFile instead of printing a stored number.
   */
  public int                     sourceKind       = SOURCE_KIND_DETECT;
  public StorageMode             action                               ;
  public String                  formatVersion  = "1"                ;
  public String                  user                                  ;
  public String                  host                                  ;
  public String                  address                             ;
  public String                  detail                                 ;
  public String                  homeKey                              ;

  public File                    sourceFile                             ;

  public File                    targetFile                             ;

  public static final int        SOURCE_KIND_FILE    = 0                  ;
  public static final int        SOURCE_KIND_FOLDER  = 1                  ;
  public static final int        SOURCE_KIND_DETECT  = 2                  ;

/**
 * An explicit kind prints its number, so SOURCE_KIND_FOLDER gives "1". Under DETECT, an existing
 * regular target file gives "0", any other target (a directory or a missing path) gives "1", and
 * no target gives "-".
 */
public String getKindCode() {
    if (sourceKind != SOURCE_KIND_DETECT) {
      return ""+sourceKind;      // We already know what kind by looking at this code.
    }
    if (targetFile != null) {
      if (targetFile.isFile()) {
        return "0"; // File is 0
      } else {
        return "1"; // Folder is 1
      }
    }
    return "-";
  }

  /**
   * One fixed home key maps to the label "Home"; null gives "-" and any other key is returned
   * unchanged.
   */
  public String getHomeLabel() {
    if (homeKey == null) {
      return "-";
    } else if (homeKey.equals("SYNAMAN_USER_HOME")) {
      return "Home";
    }
    return homeKey;
  }

  public String getTargetPath() {
    return directoryPathOf(targetFile);
  }

  public String getTargetName() {
    return nameOf(targetFile);
  }

  public String getSourcePath() {
    return directoryPathOf(sourceFile);
  }

  public String getSourceName() {
    return nameOf(sourceFile);
  }

  /**
   * The source kind is not a constructor argument; it stays DETECT until a caller sets it.
   */
  public AuditEvent(File source, File target, StorageMode action, String user, String host, String ip, String info, String home) {
    this.sourceFile = source;
    this.targetFile = target;
    this.action        = action;
    this.user          = user;
    this.host          = host;
    this.address         = ip;
    this.detail        = info;
    this.homeKey     = home;
  }

  /**
   * A directory stands for its own path. For anything else, including a path that does not exist,
   * the parent's absolute path is used.
   */
  private String directoryPathOf(File f) {
    if (f == null) {
      return "-";
    } else if (f.isDirectory()) {
      return f.getAbsolutePath();
    }
    return f.getParentFile().getAbsolutePath();
  }

  /**
   * A directory has no name of its own here, so it gives "-" just like null.
   */
  private String nameOf(File f) {
    if (f == null) {
      return "-";
    } else if (f.isDirectory()) {
      return "-";
    }
    return f.getName();
  }
}

package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * 
 * A file path and display name with attribute flags.
 * 
 *
 */
public class FileFlags implements Serializable
{
  
  /**
   * The file is currently selected
   */
  public static final int FLAG_SELECTED = 0x01;

  /**
   * The file is actually a folder
   */
  public static final int FLAG_FOLDER = 0x02;

  /**
   * The file is hidden
   */
  public static final int FLAG_HIDDEN = 0x04;

  /**
   * The file is locked
   */
  public static final int FLAG_LOCKED = 0x08;
  
  /**
   * The file is shared
   */
  public static final int FLAG_SHARED = 0x10;

  /**
   * The file is writable
   */
  public static final int FLAG_WRITABLE = 0x20;

  /**
   * The file is a system file
   */
  public static final int FLAG_SYSTEM = 0x40;

  private String path;

  private String displayName;

  private int flags;

  public boolean isWritable()
  {
    if( (flags & FLAG_WRITABLE) == FLAG_WRITABLE)
    {
      return true;
    }

    return false;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public boolean isSelected()
  {
    if( (flags & FLAG_SELECTED) == FLAG_SELECTED)
    {
      return true;
    }

    return false;
  }

  public boolean isSystem()
  {
    if( (flags & FLAG_SYSTEM) == FLAG_SYSTEM)
    {
      return true;
    }

    return false;
  }

  public boolean isShared()
  {
    if( (flags & FLAG_SHARED) == FLAG_SHARED)
    {
      return true;
    }

    return false;
  }

  /**
   * Checks if the given flag is set
   * 
   * @param flag
   * @return
   */
  public boolean hasFlag(int flag)
  {
    if( (flags & flag) == flag)
    {
      return true;
    }

    return false;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public String getPath()
  {
    return path;
  }

  /**
   * Construct a new instance of the FileFlags object complete with flags
   * 
   * @param path
   * @param displayName
   */
  public FileFlags(String path, String displayName, int flags)
  {
    this.path = path;
    this.displayName = displayName;
    this.flags = flags;
  }
  
  
  public static int getAllFlags()
  {
    return FLAG_SELECTED | FLAG_FOLDER | FLAG_HIDDEN | FLAG_LOCKED | FLAG_SHARED | FLAG_WRITABLE | FLAG_SYSTEM;
  }

  /**
   * Construct an instance of the FileFlags. The flags are optional
   * 
   * @param path
   * @param displayName
   * @param isSelected
   * @param isFolder sets FLAG_FOLDER
   */
  public FileFlags(String path, String displayName, boolean isSelected, boolean isFolder)
  {
    this.path = path;
    this.displayName = displayName;

    if( isSelected)
    {
      this.flags = this.flags| FLAG_SELECTED;
    }

    if( isFolder)
    {
      this.flags = this.flags | FLAG_FOLDER;
    }
    
    
  }

  public FileFlags()
  {

  }

  public boolean isFolder()
  {
    if( (flags & FLAG_FOLDER) == FLAG_FOLDER)
    {
      return true;
    }

    return false;

  }

  public boolean isLocked()
  {
    if( (flags & FLAG_LOCKED) == FLAG_LOCKED)
    {
      return true;
    }

    return false;

  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public boolean isHidden()
  {
    if( (flags & FLAG_HIDDEN) == FLAG_HIDDEN)
    {
      return true;
    }

    return false;

  }

}

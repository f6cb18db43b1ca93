/*
 * Holds the display data for one file-list row: path, name, type, size, modification text and
 * owner, plus its row position and selected and hidden flags. No setter checks or converts its
 * value, so each field stays null, zero or false until set.
 */
package com.velronia.wefmanager.client;

public class FileEntry {

  /**
   * Size and modification time are kept as text, so sorting or arithmetic on them needs parsing by
   * the caller.
   */
  private String
    path,
    name,
    type,
    size,
    modified,
    owner;
  private int rowIndex;
  private boolean
    selected,
    hidden;

  //--------------------------------------------------------------- Property Values
  
  
  public String getPath() { return path; }
  public boolean isSelected() { return selected; }
  public void setRowIndex(int index) { rowIndex = index; }
  public String getSize() { return size; }
  public String getTypeName() { return type; }
  public void setLastModified(String s) { modified = s; }
  public void setTypeName(String s) { type = s; }
  public String getOwner() { return owner; }
  public void setOwner(String owner) { this.owner = owner; }
  public void setPath(String s) { path = s; }
  public int getRowIndex() { return rowIndex; }
  public void setSelected(boolean selected) { this.selected = selected; }
  public String getLastModified() { return modified; }
  public boolean isHidden() { return hidden; }
  public String getName() { return name; }
  public void setHidden(boolean hidden) { this.hidden = hidden; }
  public void setSize(String size) { this.size = size; }
  public void setName(String s) { name = s; }
}

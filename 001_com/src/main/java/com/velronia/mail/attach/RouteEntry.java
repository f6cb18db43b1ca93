/*
 * Mutable holder pairing a file with a text label, both null until set; it has the same members as
 * AttachmentInfo.
 */
package com.velronia.mail.attach;

import java.io.File;

public class RouteEntry {

  private java.io.File file;
  private String label;

  public RouteEntry() {
    super();
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public void setFile(File file)
  {
    this.file = file;
  }

  public File getFile()
  {
    return file;
  }

  public String getLabel()
  {
    return label;
  }
}

/*
 * Mutable holder pairing a file with a text label; both stay null until their setters are called.
 */
package com.velronia.mail.attach;

import java.io.File;

public class AttachmentInfo {

  private java.io.File file;
  private String label;

  public AttachmentInfo() {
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

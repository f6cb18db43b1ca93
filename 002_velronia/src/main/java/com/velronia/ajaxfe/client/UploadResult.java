package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * 
 * The result of the upload put into a transport object.
 *  
 */
public class UploadResult implements Serializable
{

  public static final  int STATUS_IDLE = 0;
  public static final  int STATUS_RUNNING = 1;
  public static final  int STATUS_ERROR = 2;
  public static final  int STATUS_COMPLETE = 3;
  
  private int status = 0;
  
  private String log;
  private TaskStatus[] files;

  public UploadResult()
  {
    log = "";
  }
  
  /**
   * Returns a status object representing the status of the file
   * @param name
   * @return
   */
  public TaskStatus findFile(String name)
  {
    for( int i = 0; i < files.length; i++)
    {
      if(files[i].getLabel().equals(name))
      {
        return files[i];
      }
    }
    
    return null;
  }
  
  /**
   * IDLE = 0, RUNNING = 1, ERROR = 2, COMPLETE = 3;
   * @param s
   */
  public void setStatus( int s)
  {
    this.status = s;
  }


  
  public TaskStatus[] getFiles()
  {
    return files;
  }
  
  public void appendLog(String s)
  {
    if(log == null)
    {
      log = s;
    }
    else
    {
      log = log + "\r\n" + s;
    }
  }

  public int getStatus()
  {
    return status;
  }

  public void setFiles(TaskStatus[] files)
  {
    this.files = files;
  }

  public String getLog()
  {
    return log;
  }

  public void setLog(String log)
  {
    this.log = log;
  }

}

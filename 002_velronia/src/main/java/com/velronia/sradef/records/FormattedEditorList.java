package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.SQLException;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

public class FormattedEditorList extends RecordList5
{


  /**
   * Constructor with JDBC connection
   */
  public FormattedEditorList(Connection connection)
  {
    super(connection);
  } // FormattedEditorList


  /**
   * Checks the format of the first FormattedEditor row from the current
   * position on; true if there is no such row
   */
  public boolean isBlankFormat()
  {
    boolean isBlank = true;
    
    if (size() == 0)
      return true;

    do
    {
      if (current().getName().equals("FormattedEditor"))
      {
        isBlank = current().getDescription().equalsIgnoreCase(StringDecoder.decode(""));
        break;
      }
    }
    while (next());

    return isBlank;
  } // isBlankFormat


  /**
   * Set the format in the first row which has a type of FormattedEditor and
   * a different format, or add a new FormattedEditor row for the recordId
   */
  public void setFormatted(boolean isFormatted, java.sql.Connection connection, Integer recordId)
  {
    if (size() == 0)
    {
      // Add a new row and save to database
      EditableRecord oFormat = new EditableRecord(connection);
      oFormat.setName("FormattedEditor");
      oFormat.setDescription(isFormatted ? "" : StringDecoder.decode(""));
      oFormat.setGroupId(recordId);
      try
      {
        oFormat.insert();
        rows.add(oFormat);
        oFormat.detach();
      }
      catch (SQLException e)
      {
        PerfLog.logAt(40000, this, e.getMessage());
      }
      return;
    }
    
    do
    {
      if (current().getName().equals("FormattedEditor"))
      {
        String sFormat = isFormatted ? "" : StringDecoder.decode("");
        if (!current().getDescription().equalsIgnoreCase(sFormat))
        {
          current().setConnection(connection);
          current().setDescription(sFormat);
          try
          {
            current().update();
          }
          catch (SQLException e)
          {
            PerfLog.logAt(40000, this, e.getMessage(), e);
          }
          current().detach();
          return;
        }
      }
    }
    while (next());
    
    // If control reaches here, no FormattedEditor row needed an update.
    
      // Add a new row and save to database
      EditableRecord oFormat = new EditableRecord(connection);
      oFormat.setName("FormattedEditor");
      oFormat.setDescription(isFormatted ? "" : StringDecoder.decode(""));
      oFormat.setGroupId(recordId);
      try
      {
        oFormat.insert();
        rows.add(oFormat);
        oFormat.detach();
      }
      catch (SQLException e)
      {
        PerfLog.logAt(40000, this, e.getMessage());
      }
      return;

  }


  
}

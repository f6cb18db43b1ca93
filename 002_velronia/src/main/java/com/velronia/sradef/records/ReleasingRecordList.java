/*
 * Adds releaseAll, which drops the connection and closes each loaded entry, and get, which returns
 * the entry at a position without moving the cursor.
 */
package com.velronia.sradef.records;

import java.sql.Connection;

public class ReleasingRecordList extends RecordList4
{

  public ReleasingRecordList(Connection connection)
  {
    super(connection);
  }

  public void releaseAll()
  {
    // With the connection dropped, a later loadWhere on this list throws NullPointerException when
    // it creates a statement.
    connection = null;

    if (items == null)
      return;

    for (int i = 0; i < items.size(); i++)
    {
      ((RecordEntry) items.elementAt(i)).close();
    }

  }

  public RecordEntry get(int index)
  {
    if (items == null)
      return null;

    return (RecordEntry) items.elementAt(index);
  }

}

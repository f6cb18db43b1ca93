/*
 * Holds RecordEntry objects loaded by a query in a Vector and moves a cursor over them. loadWhere
 * replaces the list and resets the cursor to 0. While nothing is loaded, the navigation methods
 * return false or null and size returns -1.
 */
package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import unnamed.StringDecoder;

public class RecordList4
{

  protected Connection  connection;

  /**
   * Null until the first loadWhere call; addRecord needs it loaded, or it throws
   * NullPointerException.
   */
  protected Vector      items;

  /**
   * Cursor position. On an empty list, current() calls elementAt with an invalid index, which
   * throws ArrayIndexOutOfBoundsException.
   */
  protected int         index;

  protected final boolean READY = true;

  public RecordEntry current() {
    if (items == null)
      return null;
    return (RecordEntry) items.elementAt(index);
  }

  public boolean moveToPrevious() {
    if (items == null)
      return false;

    if (index > 0) {
      index--;
      return true;
    } else
      return false;
  }

  public boolean moveToFirst() {
    if (items == null)
      return false;

    index = 0;
    return true;
  }

  public boolean moveToLast() {
    if (items == null)
      return false;

    // On an empty list this sets index to -1, and a following current() throws.
    index = items.size() - 1;
    return true;
  }

  public RecordEntry last() {
    if (!moveToLast())
      return null;
    return current();
  }

  public RecordList4(Connection connection) {
    this.connection = connection;
  }

  /**
   * Returning -1 tells "never loaded" apart from a loaded but empty list, which returns 0.
   */
  public int size() {
    if (items == null)
      return -1;
    else
      return items.size();
  }

  /**
   * Move pointer to the next element; return true if
   * succeeded or false if no move happened
   */
  public boolean moveToNext() {
    if (items == null)
      return false;

    if (index < items.size() - 1) {
      index++;
      return true;
    } else
      return false;
  }

  /*
   * Load items filtered by the given where clause
   */
  public int loadWhere(String whereClause) throws SQLException {
    Statement statement = null;
    ResultSet resultSet = null;

    String getIdsStatement = StringDecoder.decode("");

    // A blank clause loads all rows, as loadAll does with an empty string. A null clause throws
    // NullPointerException at trim().
    if (whereClause.trim().length() > 0)
      getIdsStatement += StringDecoder.decode("") + whereClause;

    try {
      statement = connection.createStatement();
      resultSet = statement.executeQuery(getIdsStatement);
      // The old list is replaced before any row is read. The capacity starts at 100 and grows by
      // 100.
      items = new Vector(100, 100);

      RecordEntry currentItem;

      while (resultSet.next()) {
        currentItem = new RecordEntry(connection);
        currentItem.loadFrom(resultSet);
        items.addElement(currentItem);
      }

    }
    catch (SQLException ex) {
      throw ex;
    } finally {
      try {
        if (statement != null)
          statement.close();
        if (resultSet != null)
          resultSet.close();
      } catch (SQLException ex) {
      }
    }

    index = 0;

    return items.size();
  }

  public boolean addRecord(String oldText, String newText, String userId,
      Integer order, Timestamp changeDate) throws SQLException {
    RecordEntry entry = new RecordEntry(connection);

    // The entry is appended only when setValues reports success; the cursor does not move.
    if (entry.setValues(oldText, newText, userId, order, changeDate)) {
      items.addElement(entry);
      return true;
    } else
      return false;
  }

  /**
   * Load all items without a filter
   */
  public int loadAll() throws SQLException {
    return loadWhere("");
  }
}

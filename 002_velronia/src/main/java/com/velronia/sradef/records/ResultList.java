package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import unnamed.StringDecoder;

public class ResultList 
{
  protected int position;    // Index pointer in the rows vector.

  protected Connection connection;   // The JDBC connection
  protected Vector rows;
  protected final boolean enabled = true;


  public ResultList(Connection conn)
  {
    connection = conn;
  }



  /*..........................................................................
   . Load all records into a vector. Using this vector operations
   . like scrolling can be performed. 
   ........................................................................*/
  public int loadAll() throws SQLException
  {
    return query("");
  }


  /*..........................................................................
   . Load records into a result set and move to the first row.
   . The return value is the number of records loaded.
   ........................................................................*/
  public int query(String whereClause) throws SQLException
  {
    Statement statement=null;
    ResultSet rs=null;
    String query = StringDecoder.decode("");

    if (whereClause.trim().length() > 0)
      query += StringDecoder.decode("") + whereClause;

    try 
    {
      statement = connection.createStatement();
      rs = statement.executeQuery(query);
      rows = new Vector(100, 100);
      while (rs.next()) 
      {
        SqlRecord2 rRow = new SqlRecord2(connection);
        rRow.loadFromResultSet(rs);
        rows.addElement(rRow);
      } // wend

    } // try
    catch (SQLException e) 
    {
      throw e;
    } // catch

    finally     
    {
      try 
      {
        if (statement != null) statement.close();
        if (rs != null) rs.close();
      } // try
      catch (SQLException ignored) {}
    } // finally
    position = 0; // Instead of first()
    return rows.size();
  } // query


  /*..........................................................................
   . Move to the first element in the vector (if any)
   . returns true if there was at least one record
   ........................................................................*/
  public boolean first()
  {
    if (rows == null)
      return false;

    position = 0;
    return true;
  } // first


  /*..........................................................................
   . Move to the last element in the vector (if any)
   . returns true if there was at least one record
   ........................................................................*/
  public boolean last()
  {
    if (rows == null)
      return false;

    position = rows.size() - 1;
    return true;
  } // last


  /*..........................................................................
   . Move to the next element in the vector (if any)
   . returns true if there was a new element
   ........................................................................*/
  public boolean next()
  {
    if (rows == null)
      return false;

    if (position < rows.size() - 1)
    {
      position++;
      return true;
    }

    return false;
  } // next




  /*..........................................................................
   . Move to the previous element in the vector (if any)
   . returns true if there was a previous element
   ........................................................................*/
  public boolean previous()
  {
    if (rows == null)
      return false;

    if (position > 0)
    {
      position--;
      return true;
    }

    return false;
  } // previous


  /*..........................................................................
   . Returns the current element in the vector (if any)
   ........................................................................*/
  public SqlRecord2 current()
  {
    if (rows == null)
      return null;

    return (SqlRecord2)rows.elementAt(position);
  } // current



  /*..........................................................................
   . Returns the size of the vector if loaded. -1 otherwise
   ........................................................................*/
  public int size()
  {
    if (rows == null)
      return -1;

    return rows.size();
  } // size


  /*..........................................................................
   . Create and store the new record, returns true if successful and false 
   . otherwise
   ........................................................................*/
  public boolean addRecord(Integer id, String fileType, String fileName, String recordName) throws SQLException
  {
    SqlRecord2 record = new SqlRecord2(connection);
    if (record.setAndInsert(id, fileType, fileName, recordName))
    {
      rows.addElement(record);
      return true;
    }
    else
    {
      return false;
    }
  } // addRecord

}

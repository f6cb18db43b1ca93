package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import unnamed.StringDecoder;

public class DbRecord2 extends RecordView
{
  protected boolean readOnly;
  protected boolean synced;
  protected java.sql.Connection connection;
  protected String loadSql = null;
  protected String insertSql = null;
  protected String updateSql = null;
  protected String deleteSql = null;

  
// ---------------------------------------------------------------------------

  /**
   * Default constructor
   */
  public DbRecord2()
  {
    connection = null;
    readOnly = true;
    dirty = false;
    synced = false;
  }

// ---------------------------------------------------------------------------

  /**
   * Constructor with JDBC connection
   */
  public DbRecord2(Connection connection)
  {
    this.connection = connection;
    readOnly = false;
    dirty = false;
    synced = false;
  }

// ---------------------------------------------------------------------------

  /**
   * Build SQL for the INSERT statement.
   */
  protected String buildInsertSql()
  {

    StringBuffer stringBuffer = new StringBuffer(512);

    stringBuffer.append(StringDecoder.decode(""));
    stringBuffer.append(StringDecoder.decode(""));
    stringBuffer.append(StringDecoder.decode(""));

    return stringBuffer.toString();
  } // buildInsertSql

// ---------------------------------------------------------------------------

  /**
   * Build SQL for the DELETE statement.
   */
  protected String buildDeleteSql()
  {
    StringBuffer stringBuffer = new StringBuffer(512);

    stringBuffer.append(StringDecoder.decode(""));
    stringBuffer.append(StringDecoder.decode(""));

    return stringBuffer.toString();
  } // buildDeleteSql

// ---------------------------------------------------------------------------

  /**
   * Build SQL for the UPDATE statement.
   */
  protected String buildUpdateSql()
  {
    StringBuffer stringBuffer = new StringBuffer(512);

    stringBuffer.append(StringDecoder.decode(""));
    stringBuffer.append(StringDecoder.decode(""));
    stringBuffer.append(StringDecoder.decode(""));

    return stringBuffer.toString();
  } // buildUpdateSql

// ---------------------------------------------------------------------------

  /**
   * Build SQL for the SELECT statement.
   */
  protected String buildLoadSql()
  {
    StringBuffer stringBuffer = new StringBuffer(512);

    stringBuffer.append(StringDecoder.decode(""));
    stringBuffer.append(StringDecoder.decode(""));
    stringBuffer.append(StringDecoder.decode(""));

    return stringBuffer.toString();
  } // buildLoadSql

// ---------------------------------------------------------------------------

  /**
   * Read field values from the ResultSet.
   */
  public void readFields(ResultSet rs) throws SQLException
  {
    pages = new Integer(rs.getInt(StringDecoder.decode("")));
    version = pages;
    title = rs.getString(StringDecoder.decode(""));
    note = rs.getString(StringDecoder.decode(""));
    url = rs.getString(StringDecoder.decode(""));
    author = rs.getString(StringDecoder.decode(""));
  } // readFields

// ---------------------------------------------------------------------------

  /**
   * Insert this record in the database.
   * Return true if this record was successfully saved to the database.
   */
  public boolean insert()
  throws SQLException
  {
    if (readOnly) return false;

    PreparedStatement oStmt = null;

    if (connection == null)  
    {
      return false;
    } // fi


    try
    {
      connection.setAutoCommit(false);

      if (insertSql == null) insertSql = buildInsertSql();

      oStmt = connection.prepareStatement(insertSql);

      if (title==null)
        oStmt.setNull(1, Types.VARCHAR);
      else
        oStmt.setString(1, title);

      if (note==null)
        oStmt.setNull(2, Types.VARCHAR);
      else
        oStmt.setString(2, note);

      if (url==null)
        oStmt.setNull(3, Types.VARCHAR);
      else
        oStmt.setString(3, url);

      if (author==null)
        oStmt.setNull(4, Types.VARCHAR);
      else
        oStmt.setString(4, author);

      oStmt.executeUpdate();
      oStmt.close();

      synced = true;
      dirty = false;


      // ----- Take the id from the first column of a follow-up query:
      {
        final String query = StringDecoder.decode("");
      
        Statement oStmt2 = connection.createStatement();
        ResultSet rs2 = oStmt2.executeQuery(query);
        if (rs2.next())
        {
          pages = new Integer(rs2.getInt(1));
        }
        rs2.close();
        oStmt2.close();
      }

      version = pages;

      connection.commit();
      connection.setAutoCommit(true);
    }
    catch (SQLException sqle)
    {
      connection.rollback();
      connection.setAutoCommit(true);
      throw sqle;
    }
    finally
    {
      try { if (oStmt!=null) oStmt.close(); } catch (SQLException ignore) { }
    }
    return true;
  } // insert

// ---------------------------------------------------------------------------

  /**
   * Create this record with the specified fields.
   * The field values are embedded in the method arguments.
   * Return true if this record was successfully created in the database.
   */
  public boolean create(String title, String note, String url, String author)
  throws SQLException
  {
    this.title= title;
    this.note= note;
    this.url= url;
    this.author= author;
    return insert();
  } // create

// ---------------------------------------------------------------------------

  /**
   * Load this record from the database using the specified primary key.
   * Return true if this record was successfully loaded from the database.
   */
  public boolean loadById(Integer pages)
  throws SQLException
  {
    if (readOnly) return false;

    PreparedStatement oStmt = null;
    ResultSet rs = null;
    boolean bRetVal = false;

    if (connection == null) return false;

    if (loadSql == null) loadSql = buildLoadSql();

    try
    {
      oStmt = connection.prepareStatement(loadSql);

      if (pages==null)
        oStmt.setNull(1, Types.INTEGER);
      else
        oStmt.setInt(1, pages.intValue());

      rs = oStmt.executeQuery();

      if (rs.next())
      {
        readFields(rs);

        bRetVal = true;
      }
    }
    catch (SQLException sqle)
    {
      synced = false;
      dirty = false;
      throw sqle;
    }
    finally
    {
      try
      {
        if (rs!=null) rs.close();
        if (oStmt!=null) oStmt.close();
      }
      catch (SQLException ignore) { }
    }
    synced = true;
    dirty = false;
    return bRetVal;
  } // loadById

// ---------------------------------------------------------------------------

  /**
   * Update this record in the database.
   * Return true if this record was successfully saved to the database.
   */
  public boolean update()
  throws SQLException
  {
    if (readOnly) return false;

    PreparedStatement oStmt = null;

    if (connection == null)  
    {
      return false;
    } // fi


    try
    {
      if (updateSql == null) updateSql = buildUpdateSql();

      oStmt = connection.prepareStatement(updateSql);

      if (title==null)
        oStmt.setNull(1, Types.VARCHAR);
      else
        oStmt.setString(1, title);

      if (note==null)
        oStmt.setNull(2, Types.VARCHAR);
      else
        oStmt.setString(2, note);

      if (url==null)
        oStmt.setNull(3, Types.VARCHAR);
      else
        oStmt.setString(3, url);

      if (author==null)
        oStmt.setNull(4, Types.VARCHAR);
      else
        oStmt.setString(4, author);

  
      if (pages==null)
        oStmt.setNull(5, Types.INTEGER);
      else
        oStmt.setInt(5, version.intValue());

      oStmt.executeUpdate();
      oStmt.close();

      version = pages;
      synced = true;
      dirty = false;
    }
    catch (SQLException sqle)
    {
      throw sqle;
    }
    finally
    {
      try { if (oStmt!=null) oStmt.close(); } catch (SQLException ignore) { }
    }
    return true;
  } // update

// ---------------------------------------------------------------------------

  /**
   * Delete this record from the database.
   * Return true if this record was successfully deleted from the database.
   */
  public boolean delete()
  throws SQLException
  {
    if (readOnly) return false;

    PreparedStatement oStmt = null;

    if (connection == null)  
    {
      return false;
    } // fi

    if (deleteSql == null) deleteSql = buildDeleteSql();

    try
    {
      oStmt = connection.prepareStatement(deleteSql);

      if (pages==null)
        oStmt.setNull(1, Types.INTEGER);
      else
        oStmt.setInt(1, pages.intValue());

      oStmt.executeUpdate();
      oStmt.close();

      synced = false;
    }
    catch (SQLException sqle)
    {
      throw sqle;
    }
    finally
    {
      try { if (oStmt!=null) oStmt.close(); } catch (SQLException ignore) { }
    }
    return true;
  } // delete

// ---------------------------------------------------------------------------

  /**
   * Check whether this record is dirty.
   * A dirty record has changes not saved in the database.
   */
  @Override
  public boolean isDirty()
  {
    return dirty;
  } // isDirty

// ---------------------------------------------------------------------------

  /**
   * Check whether this record is synced with the database.
   * A synced record has values similar to its database row.
   */
  public boolean isSynced()
  {
    return synced;
  } // isSynced
} // DbRecord2

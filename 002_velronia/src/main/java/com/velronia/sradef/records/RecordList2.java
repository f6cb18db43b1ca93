/*
 * Keeps an in-memory list of DelimitedRecord objects read by one query, plus a cursor for moving
 * through them. loadQuery, or loadAll with no filter, replaces the list and resets the cursor to
 * 0. addRecord creates a row in the database and appends it. Before the first load the list is
 * null: navigation returns false, size returns -1 and current returns null.
 */
package com.velronia.sradef.records;

import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class RecordList2 {

   protected int index;
   protected Vector records;
   protected Connection connection;
   protected final boolean initialized = true;

   /**
    * The filter is appended only when it is not blank, and a null filter throws from trim. If
    * reading fails partway, records keeps the rows read so far, index is left unchanged and the
    * exception is rethrown.
    */
   public int loadQuery(String customFilter) throws SQLException {
      Statement stmt = null;
      ResultSet rs = null;
      String query = StringDecoder.decode("");

      if (customFilter.trim().length() > 0) {
         query = query+ StringDecoder.decode("") + customFilter; 
      }
      try {
         stmt = connection.createStatement();
         rs = stmt.executeQuery(query);
         // Initial capacity 100, growing in steps of 100.
         records = new Vector(100, 100);        
         
         while (rs.next()) {
            DelimitedRecord dr = new DelimitedRecord(connection);
            dr.readFields(rs);
            records.addElement(dr);
         }
      } catch (SQLException se) {
         throw se;
      } finally {
         try {
            if (stmt != null)
               stmt.close();
            if (rs != null)
               rs.close();
         } catch (SQLException throwaway) {
            // Ignore
         }
      }
      // Reached only on success, so the cursor resets only after a complete load.
      index = 0;
      return records.size();
   }

   public RecordList2(Connection connection) {
      super();
      this.connection = connection;
   }

   /**
    * The record is appended only when create returns true, and the cursor does not move. This
    * needs a prior load, since records is otherwise null.
    */
   public boolean addRecord(String recordId, String version, String notes, String delimited) throws SQLException {
      DelimitedRecord dr = new DelimitedRecord(connection);
      boolean ok = dr.create(recordId, version, notes, delimited); 
      if (ok) {
         records.addElement(dr);
      }
      return ok;
   }
   
   public int size() {
      // -1 means never loaded, while 0 means loaded but empty.
      return records == null ? -1 : records.size();
   }

   public boolean rewind() {
      if (records == null) {
         return false;
      }
      index = 0;
      return true;
   }

   public boolean next() {
      if (records == null) {
         return false;
      }
      // With 3 records the index moves 0→1→2, then next returns false and stays at 2; on an empty
      // list the bound is -1, so it returns false.
      if (index < records.size() - 1) {
         index++;
         return true;
      } else {
         return false;
      }
   }

   public boolean previous() {
      if (records == null) {
         return false;
      }
      if (index > 0) {
         index--;
         return true;
      } else {
         return false;
      }
   }

   public DelimitedRecord current() {
      // On a loaded but empty list, elementAt(0) throws ArrayIndexOutOfBoundsException.
      return records == null ? null : (DelimitedRecord) records.elementAt(index);
   }

   public int loadAll() throws SQLException {
      return loadQuery("");
   }
   
   /**
    * Move to the last record in the vector 
    * @return false if vector is null
    */
   public boolean moveToLast() {
      if (records == null) {
         return false;
      }
      // On an empty list the index becomes -1, and current then throws.
      index = records.size() -1;
      return true;
   }
   
}

/*
 * Maps one contact record, whose fields are inherited from Contact, to a database row over JDBC.
 * An instance built with a Connection can load a row by key, insert, replace or delete; an
 * instance built without one stays detached, and each of those methods then returns false without
 * touching the database. The SQL text for each operation is built on first use and cached in a
 * field. Writes bind the eight record fields as parameters in one fixed order. Successful loads
 * and writes copy key into phone and update the saved and dirty flags.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import unnamed.StringDecoder;

public class RecordStore extends com.velronia.sradef.records.Contact {
   /**
    * The Connection constructor clears this flag; while it is true, insert, replace, loadByKey and
    * delete return false at once.
    */
   protected boolean detached = true;
   protected boolean saved = false;
   /**
    * Each SQL field stays null until its operation first runs, then holds the built text for
    * reuse; setting one back to null makes the next call rebuild it.
    */
   protected String selectSql = null;
   protected String replaceSql = null;
   protected String insertSql = null;
   protected String deleteSql = null;
   protected Connection connection = null;

   /**
    * Reads the inherited flag; successful writes and completed loads in this class clear it.
    */
   @Override
   public boolean isDirty() {
      return this.dirty;
   }

   public boolean isSaved() {
      return this.saved;
   }

   /**
    * Replace binds eight parameters to this text in the order key, description, createdAt,
    * nickname, lastSeen, address, name, email, so the pieces together must hold exactly that many
    * placeholders in that order.
    */
   protected String buildReplaceSql() {
      StringBuffer buffer = new StringBuffer(512);
      buffer.append(StringDecoder.decode(""));
      buffer.append(StringDecoder.decode(""));
      buffer.append(StringDecoder.decode(""));
      return buffer.toString();
   }

   /**
    * Insert binds nine parameters: the same eight as replace, followed by one more key value.
    */
   protected String buildInsertSql() {
      StringBuffer buffer = new StringBuffer(512);
      buffer.append(StringDecoder.decode(""));
      buffer.append(StringDecoder.decode(""));
      buffer.append(StringDecoder.decode(""));
      return buffer.toString();
   }

   /**
    * The select takes a single key parameter, and loadRow reads its columns by name, so every
    * column loadRow asks for must be in the select list.
    */
   protected String buildSelectSql() {
      StringBuffer buffer = new StringBuffer(512);
      buffer.append(StringDecoder.decode(""));
      buffer.append(StringDecoder.decode(""));
      buffer.append(StringDecoder.decode(""));
      return buffer.toString();
   }

   /**
    * The delete takes a single key parameter.
    */
   protected String buildDeleteSql() {
      StringBuffer buffer = new StringBuffer(512);
      buffer.append(StringDecoder.decode(""));
      buffer.append(StringDecoder.decode(""));
      return buffer.toString();
   }

   /**
    * Reads the current row by column name without moving the cursor, so the caller must have
    * called next() first. Setting phone equal to key records the key the row was read under. The
    * saved and dirty flags are left to the caller.
    */
   public void loadRow(ResultSet resultSet) throws SQLException {
      this.key = resultSet.getString(StringDecoder.decode(""));
      this.phone = this.key;
      this.description = resultSet.getString(StringDecoder.decode(""));
      this.createdAt = resultSet.getTimestamp(StringDecoder.decode(""));
      this.nickname = resultSet.getString(StringDecoder.decode(""));
      this.lastSeen = resultSet.getTimestamp(StringDecoder.decode(""));
      this.address = resultSet.getString(StringDecoder.decode(""));
      this.name = resultSet.getString(StringDecoder.decode(""));
      this.email = resultSet.getString(StringDecoder.decode(""));
   }

   /**
    * Returns false without preparing anything when detached or when no connection is set. Any
    * SQLException from binding or executing propagates after the statement is closed, and the
    * fields after the statement are then left unchanged.
    */
   public boolean insert() throws SQLException {
      if (this.detached == true) {
         return false;
      } else {
         PreparedStatement statement = null;
         if (this.connection == null) {
            return false;
         } else {
            if (this.insertSql == null) {
               this.insertSql = this.buildInsertSql();
            }

            try {
               statement = this.connection.prepareStatement(this.insertSql);
               if (this.key == null) {
                  // setNull needs a java.sql.Types code for each column: the string columns share
                  // one code, the timestamps another, and nickname a third. These codes must stay
                  // in step with the column types.
                  statement.setNull(1, 12);
               } else {
                  statement.setString(1, this.key);
               }

               if (this.description == null) {
                  statement.setNull(2, 12);
               } else {
                  statement.setString(2, this.description);
               }

               if (this.createdAt == null) {
                  statement.setNull(3, 93);
               } else {
                  statement.setTimestamp(3, this.createdAt);
               }

               if (this.nickname == null) {
                  statement.setNull(4, 1);
               } else {
                  statement.setString(4, this.nickname);
               }

               if (this.lastSeen == null) {
                  statement.setNull(5, 93);
               } else {
                  statement.setTimestamp(5, this.lastSeen);
               }

               if (this.address == null) {
                  statement.setNull(6, 12);
               } else {
                  statement.setString(6, this.address);
               }

               if (this.name == null) {
                  statement.setNull(7, 12);
               } else {
                  statement.setString(7, this.name);
               }

               if (this.email == null) {
                  statement.setNull(8, 12);
               } else {
                  statement.setString(8, this.email);
               }

               // the last parameter is the key the row was loaded or stored under
               if (this.key == null) {
                  statement.setNull(9, 12);
               } else {
                  statement.setString(9, this.phone);
               }

               // The affected-row count is not checked, so true means the statement ran, not that
               // a row changed.
               statement.executeUpdate();
               statement.close();
            } catch (SQLException e) {
               throw e;
            } finally {
               try {
                  if (statement != null) {
                     statement.close();
                  }
               } catch (SQLException closeError) {
                  ;
               }

            }

            // Reached only after a successful execute. For example, a record loaded under one key
            // and then given a new key is written with the old key as the last parameter, and
            // phone then takes the new key.
            this.phone = this.key;
            this.saved = true;
            this.dirty = false;
            return true;
         }
      }
   }

   /**
    * Binds the same first eight parameters as insert. On success it sets the flags and phone
    * before returning from inside the try, and the finally block still closes the statement.
    */
   public boolean replace() throws SQLException {
      if (this.detached == true) {
         return false;
      } else {
         PreparedStatement statement = null;
         if (this.connection == null) {
            return false;
         } else {
            if (this.replaceSql == null) {
               this.replaceSql = this.buildReplaceSql();
            }

            try {
               statement = this.connection.prepareStatement(this.replaceSql);
               if (this.key == null) {
                  statement.setNull(1, 12);
               } else {
                  statement.setString(1, this.key);
               }

               if (this.description == null) {
                  statement.setNull(2, 12);
               } else {
                  statement.setString(2, this.description);
               }

               if (this.createdAt == null) {
                  statement.setNull(3, 93);
               } else {
                  statement.setTimestamp(3, this.createdAt);
               }

               if (this.nickname == null) {
                  statement.setNull(4, 1);
               } else {
                  statement.setString(4, this.nickname);
               }

               if (this.lastSeen == null) {
                  statement.setNull(5, 93);
               } else {
                  statement.setTimestamp(5, this.lastSeen);
               }

               if (this.address == null) {
                  statement.setNull(6, 12);
               } else {
                  statement.setString(6, this.address);
               }

               if (this.name == null) {
                  statement.setNull(7, 12);
               } else {
                  statement.setString(7, this.name);
               }

               if (this.email == null) {
                  statement.setNull(8, 12);
               } else {
                  statement.setString(8, this.email);
               }

               statement.executeUpdate();
               statement.close();
               this.saved = true;
               this.dirty = false;
               this.phone = this.key;
               return true;
            } catch (SQLException e) {
               throw e;
            } finally {
               try {
                  if (statement != null) {
                     statement.close();
                  }
               } catch (SQLException closeError) {
                  ;
               }

            }
         }
      }
   }

   /**
    * Overwrites all eight fields by position (owner to description, startTime to createdAt, kind
    * to nickname, endTime to lastSeen, label to address, detail to name, memo to email), then
    * calls replace. The fields keep the new values even if replace returns false or throws.
    */
   public boolean store(String key, String owner, Timestamp startTime, String kind, Timestamp endTime, String label, String detail, String memo) throws SQLException {
      this.key = key;
      this.description = owner;
      this.createdAt = startTime;
      this.nickname = kind;
      this.lastSeen = endTime;
      this.address = label;
      this.name = detail;
      this.email = memo;
      return this.replace();
   }

   /**
    * Binds the argument, not this.key, and reads at most the first matching row. Returns whether a
    * row was found; when none is found, the fields keep their earlier values.
    */
   public boolean loadByKey(String key) throws SQLException {
      if (this.detached == true) {
         return false;
      } else {
         PreparedStatement statement = null;
         ResultSet resultSet = null;
         if (this.connection == null) {
            return false;
         } else {
            if (this.selectSql == null) {
               this.selectSql = this.buildSelectSql();
            }

            boolean found = false;

            boolean result;
            try {
               statement = this.connection.prepareStatement(this.selectSql);
               if (key == null) {
                  statement.setNull(1, 12);
               } else {
                  statement.setString(1, key);
               }

               resultSet = statement.executeQuery();
               if (resultSet.next()) {
                  this.loadRow(resultSet);
                  found = true;
               }

               // Assigning inside the try is enough, because the catch always rethrows, so the
               // code after the finally block runs only when no exception occurred.
               result = found;
            } catch (SQLException e) {
               // On a failed query both flags are reset before the exception is rethrown.
               this.saved = false;
               this.dirty = false;
               throw e;
            } finally {
               try {
                  // The result set is closed before the statement that produced it, and any close
                  // error is ignored.
                  if (resultSet != null) {
                     resultSet.close();
                  }

                  if (statement != null) {
                     statement.close();
                  }
               } catch (SQLException closeError) {
                  ;
               }

            }

            // Set after any completed query, whether or not a row was found.
            this.saved = true;
            this.dirty = false;
            return result;
         }
      }
   }

   /**
    * Deletes by the current key and clears saved. The dirty flag and all fields keep their values,
    * so insert or replace can write the record again.
    */
   public boolean delete() throws SQLException {
      if (this.detached == true) {
         return false;
      } else {
         PreparedStatement statement = null;
         if (this.connection == null) {
            return false;
         } else {
            if (this.deleteSql == null) {
               this.deleteSql = this.buildDeleteSql();
            }

            try {
               statement = this.connection.prepareStatement(this.deleteSql);
               if (this.key == null) {
                  statement.setNull(1, 12);
               } else {
                  statement.setString(1, this.key);
               }

               // As with the writes, the row count is ignored.
               statement.executeUpdate();
               statement.close();
               this.saved = false;
               return true;
            } catch (SQLException e) {
               throw e;
            } finally {
               try {
                  if (statement != null) {
                     statement.close();
                  }
               } catch (SQLException closeError) {
                  ;
               }

            }
         }
      }
   }

   /**
    * Leaves the instance detached with no connection, so every database method returns false.
    */
   public RecordStore() {
      this.connection = null;
      this.detached = true;
      this.dirty = false;
      this.saved = false;
   }

   /**
    * Stores the connection and enables database access; nothing in this class opens or closes the
    * connection.
    */
   public RecordStore(Connection connection) {
      this.connection = connection;
      this.detached = false;
      this.dirty = false;
      this.saved = false;
   }
}

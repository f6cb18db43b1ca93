/*
 * Stored record with id, title, text and timestamp that fills in the timestamp on insert. insert
 * stamps the current time when none is set, delegates to RecordStore, and turns an SQLException
 * into a logged false. toDelimited and parseRecord convert the four fields to and from one
 * delimited line. existsBy loads the first row whose given field, or a fixed condition when none
 * is given, matches a key.
 */
package com.velronia.sradef.records;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class TimestampedRecord extends RecordStore {

	public TimestampedRecord(Connection connection) {
		super(connection);
	}

	@Override
	public boolean insert() {
		try {
			// A timestamp set beforehand is kept, and only null is replaced by the current time.
			if (timestamp == null) {
				timestamp = new Timestamp(System.currentTimeMillis()); 
			}
			return super.insert();
		} catch (SQLException sqle) {
			// The timestamp stays set even though the insert failed.
			PerfLog.logAt(40000,this,sqle.getMessage(),sqle);
			return false;
		}
	}

	public String toDelimited(String delim) {
      StringBuffer sb = new StringBuffer();
      String empty = StringDecoder.decode("");

      // Every field is followed by delim, so with "|", id 5, title T and text B the result is
      // "5|T|B|" plus the timestamp text and a final "|".
      sb.append(id == null ? empty : id.toString()).append(delim);
      sb.append(title == null ? empty : title).append(delim);
      sb.append(text == null ? empty : text).append(delim);
      sb.append(timestamp == null ? empty : timestamp.toString()).append(delim);
      return sb.toString();
	}

	/**
	 * Default constructor
	 */
	public TimestampedRecord() {
		super();
	}

	public Object parseRecord(String line, String delimiter) {
		Tokenizer tk = new Tokenizer(line, delimiter); 
		// Returns null on success, or a message ending with the line when there are fewer than 4
		// tokens; a non-numeric id throws NumberFormatException.
		if (tk.countTokens() < 4) {
			return StringDecoder.decode("") + line;
		}
      String empty = StringDecoder.decode("");
      id =  tk.get(0).equals(empty) ? null : new Integer(tk.get(0));
      title = tk.get(1).equals(empty) ? null : tk.get(1);
      text = tk.get(2).equals(empty) ? null : tk.get(2);
      timestamp = tk.get(3).equals(empty) ? null : new Timestamp(FileUtils2.parseMillis(tk.get(3)));      
      return null;
		
	}

   public boolean existsBy(String field, String key) throws SQLException {
	      // Returns false without querying when offline or when there is no connection.
	      if (offline) {
	         return false;
	      }

	      PreparedStatement ps = null;
	      ResultSet rs = null;
	      boolean exists = false;
	      String base = StringDecoder.decode("");
	      String select = base;

	      // Add the field condition only when a field is given
	      if (field == null || field.isEmpty()) {
	         select = select + StringDecoder.decode("");
	      } else {
	         // The field name goes into the SQL text itself, and only the key is bound as a
	         // parameter.
	         select = select + StringDecoder.decode("") + field 
	         		+ "";
	      }

	      if (connection == null) {
	         return exists;
	      }
	      try {
	         ps = connection.prepareStatement(select);
	         
	         if (key == null) {
	            ps.setNull(1, Types.VARCHAR);
	         } else {
	            ps.setString(1, key);
	         }
	         rs = ps.executeQuery();
	         if (rs.next()) {
	            // Only the first matching row fills the fields.
	            populate(rs);
	            exists = true;
	         }
	      } catch (SQLException e) {
	         dirty2 = false;
	         dirty = false;
	         throw e;
	      } finally {
	         try {
	            if (rs != null)
	               rs.close(); // Always close the query.
	            if (ps != null)
	               ps.close(); // Always close the query.
	         } catch (SQLException throwaway) {
	            // Ignore
	         }
	      }
	      // These are set after any successful query, even one that found no row; on an
	      // SQLException both are set to false and the exception is rethrown.
	      dirty2 = true;
	      dirty = false;
	      return exists;
	   }


	   
}

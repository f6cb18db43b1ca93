/*
 * Database-backed record holding size, rank, code, summary and label, with helpers for lookup,
 * text conversion and cascading delete. concatMatching reads summary as a tokenized list of ids
 * and loads each id through a fresh SqlRecord2. It then joins their codes, with this record's own
 * code last. loadByKey fills the fields from the first matching row. toDelimited and parseFields
 * write and read the five fields as one line, and countRows and delete build their SQL from size's
 * int value.
 */
package com.velronia.sradef.records;

import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.util.TemplateRenderer;
import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class SqlRecord2 extends DbRecord {

	public static final String EMPTY = "";

	public SqlRecord2(Connection connection) {
		super(connection);
	}

	/**
	 * Get concatenated string based on list of ids.
	 * @param separator text placed between the entries
	 * @return the joined descriptions
	 */
	public String concatMatching(String separator) {
		StringBuffer description = new StringBuffer(); 
		Tokenizer tokens = new Tokenizer(summary, StringDecoder.decode(""));
		// Starting at 1 skips token 0. With 4 tokens, the ids at positions 1, 2 and 3 are loaded,
		// and a non-numeric id throws NumberFormatException, which is not caught here.
		for (int i = 1; i < tokens.countTokens(); i++) {
			// Create a new record
			SqlRecord2 matching = new SqlRecord2(connection); 
			try {
				// Ids with no matching row are skipped silently, and an SQLException is logged
				// while the loop goes on.
				if (matching.loadById(new Integer(tokens.get(i)))) {
					
					// Join with other record
					if (description.length() > 0) {
						description.append(separator);
					}
					description.append(matching.getCode());
				}
			} catch (SQLException sqle) {
				PerfLog.logAt(40000,this,sqle.getMessage(),sqle);
			}
		}
		
		// Append the description of the current record
		if (description.length() > 0) {
			// For example, with separator ", ", matched codes A and B, and own code C, the result
			// is "A, B, C"; with no matches it is just "C".
			description.append(separator);
		}
		description.append(getCode());
		return description.toString();
	}

	 /**
	  * Returns false without querying when the record is closed or has no connection. The key is
	  * lowercased before binding and a null key is bound as SQL NULL, while fieldName is placed
	  * into the SQL text through wrapValue. After success, saved is true even when no row matched.
	  */
	 public boolean loadByKey(String key, String fieldName) throws SQLException {
	      if (closed)
	         return false;

	      PreparedStatement ps = null;
	      ResultSet rs = null;
	      boolean match = false;
	      if (connection == null) {
	         return match;
	      }
	      String select = StringDecoder.decode("")+ TemplateRenderer.wrapValue(fieldName);
	      try {
	         ps = connection.prepareStatement(select);
	         if (key == null) {
	            ps.setNull(1, Types.VARCHAR);
	         } else {
	            ps.setString(1, key.toLowerCase());
	         }
	         rs = ps.executeQuery();
	         if (rs.next()) {
	            // Only the first row is used, even if several match.
	            loadFromResultSet(rs);
	            match = true;
	         }
	      } catch (SQLException e) {
	         saved = false;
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
	      saved = true;
	      dirty = false;
	      return match;
	  }

	 /**
	  * Disconnect the database connection from this record
	  * and mark it as closed.
	  */
	 public void disconnect() {
	    // After this call loadByKey returns false at once.
	    connection = null;
	    closed = true;
	 }

	public String toDelimited(String delim) {
	      StringBuffer sb = new StringBuffer();
	      String empty = StringDecoder.decode("");

	      // Every field is followed by delim, including the last. For example, with "|", size 7,
	      // rank 2, code X, summary S and label L, the result is "7|2|X|S|L|".
	      sb.append(size == null ? empty : size.toString()).append(delim);
	      sb.append(rank == null ? empty : rank.toString()).append(delim);
	      sb.append(code == null ? empty : code.toString()).append(delim);
	      sb.append(summary == null ? empty : summary).append(delim);
	      sb.append(label == null ? empty : label.toString()).append(delim);
	      return sb.toString();
	}

	public int countRows() {
		StringListQuery slq = new StringListQuery(connection);
		try {
			// Throws NullPointerException if size is null. A query failure is logged and gives 0,
			// which reads the same as no rows.
			return slq.count(StringDecoder.decode("") + size.intValue()); 
		} catch (SQLException e) {
			PerfLog.logAt(40000,this,e.getMessage(),e);
			return 0;
		}
	}

	@Override
	public boolean delete() throws SQLException {
		// Delete data rows
	      String sql = StringDecoder.decode("") + size.intValue();
	      Statement stmt = connection.createStatement();
	      stmt.executeUpdate(sql);
	      stmt.close();

	      return super.delete();

	}

	/**
	 * Default constructor
	 */
	public SqlRecord2() {
		super();
	}

	public String parseFields(String line, String delimiter) {
		Tokenizer st = new Tokenizer(line, delimiter, true); 

      // Returns null on success, or a message ending with the line when there are fewer than 5
      // tokens.
      if (st.countTokens() < 5) {
         return StringDecoder.decode("") + line;
      }
      String empty = StringDecoder.decode("");
      // Fields are assigned one at a time, so a NumberFormatException on rank leaves size already
      // changed.
      size =  st.get(0).equals(empty) ? null : new Integer(st.get(0));
      // An empty rank becomes -1, not null, so a null rank written by toDelimited reads back as
      // -1.
      rank =  st.get(1).equals(empty) ? new Integer(-1) : new Integer(st.get(1));
      code = st.get(2).equals(empty) ? null : st.get(2);
      summary = st.get(3).equals(empty) ? null : st.get(3);      
      label = st.get(4).equals(empty) ? null : st.get(4);
      
      return null;
	}
	
}

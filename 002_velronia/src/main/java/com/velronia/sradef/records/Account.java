/*
 * Holds one account record on top of the inherited DbRecord2 persistence, and adds display
 * helpers, related-record lookups and a delimited text form. getIdentifier, getLabel and buildLink
 * assemble strings from decoded fragments and the address. They pick a layout by whether a server
 * setting is unset, adding the configured directory when it is set. loadByName fills the fields
 * from the first matching row, while getProfile and getParent load related records by the age and
 * limit fields over the same connection. toDelimitedString and parseRecord write and read the same
 * twelve fields in the same order.
 */
package com.velronia.sradef.records;

import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import unnamed.StringDecoder;

public class Account extends com.velronia.sradef.db.DbRecord2 implements Comparable<Account> {

	public Account(Connection connection) {
		super(connection);
	}

	public Account() {
		super();
	}

	/**
	 * Orders by address in reverse, because the argument's address is compared to this one: "b"
	 * sorts before "a". A null address on this object compares equal to everything, but the
	 * argument's address must be non-null or String.compareTo throws.
	 */
	@Override
	public int compareTo(Account o) {
		if (this.address == null)
			return 0;
		return o.address.compareTo(address);
	}

	/**
	 * Without the setting, the address comes first and is followed by a decoded suffix. With it,
	 * the configured directory and a decoded separator come before the address.
	 */
	public String getIdentifier() {
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode("")))
			return getAddress() + StringDecoder.decode("");
		return ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("")
				+ getAddress();
	}

	/**
	 * Both branches embed the address twice between decoded fragments. Only the branch taken when
	 * the setting is set adds the configured directory after the first fragment.
	 */
	public String getLabel() {
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode("")))
			return StringDecoder.decode("") + getAddress()
					+ StringDecoder.decode("") + getAddress()
					+ StringDecoder.decode("");
		return StringDecoder.decode("")
				+ ServerConfig.getInstance().getConfigDir()
				+ StringDecoder.decode("") + getAddress()
				+ StringDecoder.decode("") + getAddress()
				+ StringDecoder.decode("");

	}

	/**
	 * Uses the same two layouts as getLabel, placing the address, then ancor, then label between
	 * decoded fragments; 512 is only the buffer's starting capacity.
	 */
	public String buildLink(String label, String ancor) {
		StringBuffer sb = new StringBuffer(512);
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode(""))) {
			sb.append(StringDecoder.decode("")).append(
					getAddress()).append(StringDecoder.decode("")).append(
					ancor).append(StringDecoder.decode(""))
					.append(label).append(StringDecoder.decode(""));
		} else {
			sb
					.append(StringDecoder.decode("")).append(
							ServerConfig.getInstance().getConfigDir()).append(
							StringDecoder.decode("")).append(getAddress()).append("")
					.append(ancor).append(StringDecoder.decode(""))
					.append(label).append(StringDecoder.decode(""));
		}
		return sb.toString();
	}

	/**
	 * The 64 limit is checked on the trimmed text but applied to the raw text. A 100-char city
	 * gives its first 64 chars plus a decoded suffix. A short name padded with spaces past 64
	 * chars is returned whole.
	 */
	public String getShortDescription() {
		if (city == null)
			return "";
		if (city.trim().length() <= 64)
			return city;
		return city.substring(0, 64) + StringDecoder.decode("");
		
	}

	/**
	 * Returns false without querying when readOnly is set or there is no connection. Otherwise
	 * only the first returned row is loaded and any extra rows are ignored.
	 */
	public boolean loadByName(String nameOfBook, String category)
			throws SQLException {
		if (readOnly)
			return false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean fileRead = false; // true when a row was found

		if (connection == null)
			return false;
		try {

			// Build the SQL
			StringBuffer sqlBuffer = new StringBuffer(512);
			sqlBuffer
					.append(StringDecoder.decode(""));
			sqlBuffer.append(StringDecoder.decode(""));
			sqlBuffer.append(StringDecoder.decode(""));
			// The category clause and its second bind slot go together, so a null or empty
			// category leaves only the first parameter to bind.
			if (category != null && category.length() > 0)
				sqlBuffer.append(StringDecoder.decode(""));
			else
				sqlBuffer.append(StringDecoder.decode(""));
			String sql = sqlBuffer.toString();
			try {
				ps = connection.prepareStatement(sql);
				// The name is lower-cased before binding, as setAddress does for addresses; a null
				// name is bound as SQL NULL.
				if (nameOfBook == null)
					ps.setNull(1, Types.VARCHAR);
				else
					ps.setString(1, nameOfBook.toLowerCase());
				if (category != null && category.length() > 0)
					ps.setString(2, category);
				rs = ps.executeQuery();
				if (rs.next()) {
					loadFrom(rs);
					fileRead = true;
				}
			} catch (SQLException se) {
				// A failed query leaves the record marked neither saved nor dirty before the
				// exception is rethrown.
				this.saved = false;
				this.dirty = false;
				throw se;
			}
		} finally {
			// Close errors are swallowed so they cannot replace the result or the exception
			// already in flight.
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (SQLException se2) {
			}
		}
		// Reached after any query that did not throw, so saved becomes true even when no row was
		// found; callers must check the returned flag.
		this.saved = true;
		this.dirty = false;
		return fileRead;
	}

	@Override
	public Timestamp getUpdatedAt() {
		// A missing update time reads as 100 days before now (100 × 86,400,000 ms = 8,640,000,000
		// ms, in long arithmetic because of 1000L); the field itself stays null.
		if (updatedAt == null) {
			return new Timestamp(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 100);
		}
		return updatedAt;
	}

	/**
	 * Goes through the getter, so a null updatedAt is formatted as the 100-day fallback.
	 */
	public String getFormattedDate() {
		return FileUtils2.formatDate(getUpdatedAt().getTime());
	}

	@Override
	public Timestamp getCreatedAt() {
		// A missing creation time reads as the current moment on each call and is not stored, so
		// two calls can return different values.
		if (createdAt == null) {
			return new Timestamp(System.currentTimeMillis());
		}
		return createdAt;
	}

	@Override
	public void setAddress(String category) {
		if (category != null)
			category = category.toLowerCase();
		super.setAddress(category);
	}

	/**
	 * Uses the age field as the id to load. Returns null when no row matches, and also when the
	 * query throws, which is logged through PerfLog. parseRecord sets age to -1 for an empty
	 * token.
	 */
	public SqlRecord2 getProfile() {
		SqlRecord2 profile = new SqlRecord2(connection);
		try {
			if (!profile.loadById(age))
				return null;
			return profile;
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * A null or zero limit means there is no parent. Otherwise load(limit) runs on the same
	 * connection, and null is returned when it finds nothing or throws.
	 */
	public Account getParent() {
		if (limit == null || limit.intValue() == 0)
			return null;
		Account ac = new Account(connection);
		try {
			if (!ac.load(limit))
				return null;
			return ac;
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Fills missing timestamps with the current time before saving. A SQLException is logged and
	 * turned into a false result instead of being thrown.
	 */
	public boolean insertWithGeneratedId() {
		if (createdAt == null) {
			createdAt = new Timestamp(System.currentTimeMillis());
		}
		if (updatedAt == null) {
			updatedAt = new Timestamp(System.currentTimeMillis());
		}
		try {
			return super.save();
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Applies the same timestamp defaults as insertWithGeneratedId but lets SQLException
	 * propagate. The two timestamps come from separate clock reads and can differ by a
	 * millisecond.
	 */
	public boolean insert() throws SQLException {
		if (createdAt == null)
			createdAt = new Timestamp(System.currentTimeMillis());
		if (updatedAt == null)
			updatedAt = new Timestamp(System.currentTimeMillis());
		return super.save();
	}

	/**
	 * Writes the twelve fields in the index order parseRecord reads them, each followed by the
	 * delimiter, so the line ends with a trailing delimiter. Null fields become the EMPTY marker.
	 */
	public String toDelimitedString(String delimiter) {
		StringBuffer s2 = new StringBuffer();
		String EMPTY = StringDecoder.decode("");

		s2.append(sequence == null ? EMPTY : sequence.toString()).append(
				delimiter);
		s2.append(notes == null ? EMPTY : notes).append(delimiter);
		s2.append(city == null ? EMPTY : city).append(delimiter);
		s2.append(region == null ? EMPTY : region).append(delimiter);
		s2.append(email == null ? EMPTY : email.toString()).append(delimiter);
		s2.append(age == null ? EMPTY : age.toString()).append(delimiter);
		s2.append(address == null ? EMPTY : address).append(delimiter);
		s2.append(phone == null ? EMPTY : phone).append(delimiter);
		s2.append(createdAt == null ? EMPTY : createdAt.toString()).append(delimiter);
		s2.append(updatedAt == null ? EMPTY : updatedAt.toString()).append(delimiter);
		s2.append(limit == null ? EMPTY : limit.toString()).append(delimiter);
		s2.append(surname == null ? EMPTY : surname).append(delimiter);

		return s2.toString();
	}

	/**
	 * Reads the fields from a delimited line; returns an error message, or null on success
	 */
	public String parseRecord(String line, String delimiter) {
		Tokenizer tokenizer = new Tokenizer(line, delimiter, true);
		int total = tokenizer.countTokens();
		// A line with fewer than twelve tokens returns an error message built from a decoded
		// prefix and the line, and leaves every field untouched.
		if (total < 12) {
			return StringDecoder.decode("") + line;
		}
		String EMPTY = StringDecoder.decode("");
		// Numeric tokens go through new Integer, so a non-numeric value throws
		// NumberFormatException out of this method after the earlier fields have already been
		// assigned.
		sequence = tokenizer.getToken(0).equals(EMPTY) == true ? null : new Integer(
				tokenizer.getToken(0));
		notes = tokenizer.getToken(1).equals(EMPTY) == true ? null : tokenizer.getToken(1);
		city = tokenizer.getToken(2).equals(EMPTY) == true ? null : tokenizer.getToken(2);
		region = tokenizer.getToken(3).equals(EMPTY) == true ? null : tokenizer.getToken(3);
		email = tokenizer.getToken(4).equals(EMPTY) == true ? null : tokenizer.getToken(4);
		// An empty age becomes -1 and an empty limit becomes 0 rather than null, unlike the other
		// fields. A limit of 0 makes getParent return null.
		age = tokenizer.getToken(5).equals(EMPTY) == true ? new Integer(-1)
				: new Integer(tokenizer.getToken(5));
		address = tokenizer.getToken(6).equals(EMPTY) == true ? null : tokenizer
				.getToken(6);
		phone = tokenizer.getToken(7).equals(EMPTY) == true ? null : tokenizer.getToken(7);
		// Timestamps are read with FileUtils2.parseDate, and an empty token leaves them null.
		createdAt = tokenizer.getToken(8).equals(EMPTY) == true ? null : new Timestamp(
				FileUtils2.parseDate(tokenizer.getToken(8)));
		updatedAt = tokenizer.getToken(9).equals(EMPTY) == true ? null : new Timestamp(
				FileUtils2.parseDate(tokenizer.getToken(9)));
		limit = tokenizer.getToken(10).equals(EMPTY) == true ? new Integer(0)
				: new Integer(tokenizer.getToken(10));
		surname = tokenizer.getToken(11).equals(EMPTY) == true ? null : tokenizer
				.getToken(11);
		return null;
	}

}

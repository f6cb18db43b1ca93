/*
 * Keeps one backup entry, keyed by a lowercased source path, as a RecordStore row, and moves its
 * data between the database, delimited text lines and directories on disk. Copying a backup runs
 * buildIdMap first; the old-to-new id map it returns lets copyEntries remap owner ids, while
 * copyEntries keeps its own map to remap parent ids as it goes. reset clears the key's data with a
 * series of updates between listener start and end events, then deletes the row; deleteFiles
 * removes the site directory only after reset succeeds. Most methods catch SQL and IO errors, log
 * them with code 40000, and return false, -1, empty text or partial results.
 */
package com.velronia.sradef.db;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.records.Backup;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.records.ReleasingRecordList;
import com.velronia.sradef.records.SqlRecord2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.mapping.ListenerRegistry;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

public class BackupRecord extends RecordStore {
	
	/**
	 * Kept only through setLabel and getLabel; it is not written by toDelimited or read by
	 * parseFields.
	 */
	private String label2 = null;
	public static final String EMPTY_TEXT = "";

	public void setLabel(String label2) {
		this.label2 = label2;
	}

	/**
	 * Rejects a missing or over-long key before touching the database, then fills createdAt with
	 * the current time and nickname with EMPTY_TEXT, so the stored row never has those null; an
	 * SQLException from the superclass becomes false.
	 */
	@Override
	public boolean replace() {

		if (key == null) {
			Logger2.logError(40000, this, unnamed.L.m(""), new Throwable());
			return false;
		}
		// The limit is inclusive: a 128-character key passes, a 129-character key is rejected.
		if (key.length() > 128) {
			Logger2.logError(40000, this, unnamed.L.m(""), new Throwable());
			return false;
		}

		if (createdAt == null) {
			createdAt = new Timestamp(System.currentTimeMillis());
		}
		if (nickname == null) {
			nickname = EMPTY_TEXT;
		}
		
		try {
			return super.replace();
		} catch (SQLException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Reads column 1 of the first result row of a query built from a fixed prefix and the filtered
	 * key; -1 means the query failed.
	 */
	public int countRows(Connection connection) {

		String sql =
			new StringBuilder(unnamed.L.m("")).
				append(TemplateRenderer.filterUrl(key)).toString();

		try {
			Statement s = connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			rs.next();
			int rows = rs.getInt(1);
			rs.close();
			s.close();
			return rows;
		} catch (SQLException e) {
			Logger2.log(40000, this, e.getMessage());
		}
		return -1;
	}

	/**
	 * Copies this backup's rows into NamedRecords under bkRec's key and returns a map from each
	 * source row's size to the inserted record's size, which copyEntries later uses to remap owner
	 * ids.
	 */
	public HashMap<Integer, Integer> buildIdMap(BackupRecord bkRec) {

		OptionTreeBuilder optionTreeBuilder = new OptionTreeBuilder(connection);

		// A row's rank is looked up against sizes stored here, so it resolves only if the row it
		// points to was inserted earlier in the result order.
		HashMap<Integer, Integer> hash = new HashMap<Integer, Integer>(23);

		int size,i;

		try {

			i = 0;
			StringBuilder sb = new StringBuilder(128);
			sb.append(TemplateRenderer.filterUrl(key));
			sb.append(unnamed.L.m(""));
			String sql = sb.toString();
			size = optionTreeBuilder.query(sql);
			
			while (i < size) {
				SqlRecord2 r = optionTreeBuilder.current();

				// See if the record exists
				NamedRecord r2 = new NamedRecord(connection);
				// Rows whose code already exists under the target key are skipped and never enter
				// the map, so later rows that point to them fall into the unresolved branch.
				if (r2.loadByName(r.getCode(), bkRec.getKey())) {
					i++;
					continue;
				}

				// Now, the record does not exist..
				if (r.getRank().intValue() == -1) {
					r2.setRank(r.getRank());
					r2.setSummary(r.getSummary());
				} else {
					Integer id = (Integer) hash.get(r.getRank());
					if (id != null) {
						r2.setRank(id);
						
						// We need to resolve both parent id and path

						String path = EMPTY_TEXT;
						// Each numeric token of the summary is remapped and appended after a fixed
						// separator; non-numeric tokens are dropped. Example: tokens 3 and 7 with
						// the map {3→40, 7→41} give a path ending in 40 then 41; an unmapped token
						// is logged and left out.
						Tokenizer tokeni = new Tokenizer(r.getSummary(), unnamed.L.m(""));
						for (int j = 0; j < tokeni.countTokens(); j++) {
							if (FileUtils2.isNumeric(tokeni.getToken(j))) {
								Integer newParent = hash.get(new Integer(tokeni.getToken(j)));
								if (newParent == null) {
									Logger2.log(40000, this, unnamed.L.m(""));
								} else {
									path += unnamed.L.m("") + newParent.toString();
								}
							}
						}
						r2.setSummary(path);
					} else {
						// An unresolved parent turns the copy into a root with rank -1, and its
						// summary is left unset.
						Logger2.log(40000, this, unnamed.L.m("") + r.getRank() + unnamed.L.m(""));
						r2.setRank(new Integer(-1));
					}
				}

				r2.setCode(r.getCode());
				r2.setLabel(bkRec.getKey());

				r2.insert();

				// The new size is read after insert(), so it holds whatever value the insert left
				// on r2.
				hash.put(r.getSize(), r2.getSize());
				optionTreeBuilder.next();
				i++;
			}
		} catch (SQLException e) {
			// An SQLException stops the loop; the caller gets the map for the rows handled so far.
			Logger2.log(40000, this, e.getMessage());
		}
		return hash;
	}

	public BackupRecord(Connection conn) {
		super(conn);
	}


	private boolean pendingDelete = false;

	public boolean isPendingDelete() {
		return pendingDelete;
	}

	/**
	 * An SQLException at any step stops the rest, so neither delete() nor fireEnd runs and false
	 * is returned; updates already run are not undone here.
	 */
	public boolean reset() {

		try {
			
			ListenerRegistry.getInstance().fireStart(key, true, connection, null);
			// The key passes through escapeLiteral before it is put into each statement.
			String escapedKey = Backup.escapeLiteral(key);
			
			Statement s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(escapedKey).append("").toString());
			s.close();
			
			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(escapedKey).append("").toString());
			s.close();

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(escapedKey).append(unnamed.L.m("")).toString());
			s.close();

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(escapedKey).append("").toString());
			s.close();

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(escapedKey).append("").toString());
			s.close(); 

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(escapedKey).append("").toString());
			s.close(); 

			delete();
			
			ListenerRegistry.getInstance().fireEnd(key, false, connection, null);

		} catch (SQLException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
			return false;
		}
		return true;
	}

	public BackupRecord() {
	}

	/**
	 * Builds and stores a new BackupRecord rather than changing this one, copying only this
	 * record's address, then inserts a registration entry for the same path. A null sourcePath or
	 * name throws a NullPointerException when it is lowercased.
	 */
	public BackupRecord create(String sourcePath, String name, String notes) throws SQLException {

		sourcePath = sourcePath.toLowerCase();

		// STEP 1: Create the record describing this backup
		BackupRecord bkrec = new BackupRecord(connection);
		bkrec.setCreatedAt(new Timestamp(System.currentTimeMillis()));
		bkrec.setKey(sourcePath);
		// TODO: ----------------------- MAKE THIS VARY ------------------------------------------------
		bkrec.setLastSeen(new Timestamp(System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000)));
		bkrec.setAddress(address);
		bkrec.setNickname(sourcePath);
		bkrec.setDescription(EMPTY_TEXT);

		// The boolean result of replace() is not checked, so the registration insert below runs
		// either way.
		bkrec.replace();

		// STEP 2: Create a registration history for this event
		RegistrationRecord regRec = new RegistrationRecord(connection);
		regRec.setCount(Integer.valueOf(6));
		regRec.setCreatedAt(new Timestamp(System.currentTimeMillis()));
		regRec.setCode(name.toLowerCase());
		regRec.setNote(notes);
		regRec.setTitle(sourcePath);
		regRec.insert();

		return bkrec;
	}

	public String formatExpiry() {
		if (lastSeen == null) {
			return unnamed.L.m("");
		}

		return FileUtils2.formatDate(lastSeen.getTime());
	}

	/**
	 * Loads the rows whose filter contains the escaped key; the list belongs to the caller.
	 */
	public ReleasingRecordList getRecords() throws SQLException {
		ReleasingRecordList r = new ReleasingRecordList(connection);
		r.loadWhere(unnamed.L.m("") + Backup.escapeLiteral(key) + unnamed.L.m(""));
		return r;
	}


	public static final String EMPTY_PREFIX = "";
	public static final String EMPTY_SUFFIX = "";
	public static final String EMPTY_MARKER = "";

	/**
	 * Reverses toDelimited: needs at least six tokens and fills key, description, createdAt,
	 * nickname, lastSeen and address in that order. It returns null on success; a short line
	 * returns a message that ends with the line itself.
	 */
	public String parseFields(String line, String separator) {

		Tokenizer t = new Tokenizer(line, separator, true);
		if (t.countTokens() < 6) {
			return unnamed.L.m("") + line;
		}
		// Fields equal to this marker are stored as null
		String empty = unnamed.L.m("");
		key = t.getToken(0).equals(empty) ? null : t.getToken(0);
		description = t.getToken(1).equals(empty) ? null : t.getToken(1);
		createdAt = t.getToken(2).equals(empty) ? null : new Timestamp(FileUtils2.parseTime(t.getToken(2)));
		nickname = t.getToken(3).equals(empty) ? null : t.getToken(3);
		lastSeen = t.getToken(4).equals(empty) ? null : new Timestamp(FileUtils2.parseTime(t.getToken(4)));
		address = t.getToken(5).equals(empty) ? null : t.getToken(5);

		return null;

	}

	public void copyFilesTo(BackupRecord newRec) {

		String path1 = SiteManager.getInstance().getSiteRoot(key);
		String path2 = SiteManager.getInstance().getSiteRoot(newRec.getKey());

		try {
			FileUtils2.copyDirectory(new File(path1), new File(path2), null, true);
		} catch (IOException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
		}
	}

	/**
	 * Source rows are copied into new TrackedRecords in this backup's region, each followed by its
	 * cache file. The owner id is remapped through idMap only when positive and mapped, else -1
	 * (age 5 with {5→12} gives 12; age 0 gives -1). The parent is remapped through map and falls
	 * back to 0.
	 */
	public void copyEntries(BackupRecord newRec, HashMap<Integer, Integer> idMap) {

		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(31);

		int size,i;
		
		ColumnListQuery columnListQuery = new ColumnListQuery(connection);
		String sql = TemplateRenderer.filterUrl(key);

		try {

			i = 0;

			int ownerId, parentId;

			size = columnListQuery.select(sql + unnamed.L.m(""));

			while (i < size) {

				TrackedRecord r = columnListQuery.current();
				TrackedRecord r2 = new TrackedRecord(connection);

				ownerId = (r.getAge().intValue() > 0 && idMap.get(r.getAge()) != null) ? ((Integer) idMap.get(r.getAge())).intValue() : -1;

				parentId = 0;
				if (r.getLimit().intValue() > 0) {
					Integer id = (Integer) map.get(r.getLimit());
					if (id == null) {
						Logger2.log(40000, this, unnamed.L.m(""));
					} else {
						parentId = id.intValue();
					}
				}

				r2.setPhone(r.getPhone());
				
				r2.setAge(new Integer(ownerId));
				r2.setCreatedAt(new Timestamp(System.currentTimeMillis()));
				r2.setUpdatedAt(new Timestamp(System.currentTimeMillis()));
				r2.setAddress(r.getAddress());
				r2.setNotes(r.getNotes());
				r2.setLimit(new Integer(parentId));
				r2.setRegion(newRec.getKey());

				// save() must run before writeChunk and map.put, since both use the new record's
				// sequence.
				r2.save();

				// At this time, we need to copy over the actual values-----------------------------------
				writeChunk(key, newRec.getKey(), r.getSequence().intValue(), r2.getSequence().intValue());

				map.put(r.getSequence(), r2.getSequence());
				columnListQuery.moveNext();
				i++;
			}
		} catch (SQLException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
		}
	}

	/**
	 * Writes six fields, each followed by the separator, including the last; nulls become the
	 * fixed marker that parseFields turns back into null.
	 */
	public String toDelimited(String separator) {

		StringBuffer sb = new StringBuffer();
		String empty = unnamed.L.m("");

		sb.append(key == null ? empty : key).append(separator);
		sb.append(description == null ? empty : description).append(separator);
		sb.append(createdAt == null ? empty : createdAt.toString()).append(separator);
		sb.append(nickname == null ? empty : nickname).append(separator);
		sb.append(lastSeen == null ? empty : lastSeen.toString()).append(separator);
		sb.append(address == null ? empty : address).append(separator);

		return sb.toString();
	}

	public void setPendingDelete(boolean b) {
		this.pendingDelete = b;
		
	}

	/**
	 * A missing lastSeen means the backup never expires; a lastSeen equal to now does not count as
	 * expired.
	 */
	public boolean isExpired() {

		if (lastSeen == null) {
			return false;
		} else {
			return lastSeen.before(new Date(System.currentTimeMillis()));
		}
	}

	/**
	 * Returns the note of the last loaded record, or EMPTY_TEXT when there are none or loading
	 * fails.
	 */
	public String fetchValue() {

		try {
			ReleasingRecordList r = getRecords();
			if (r.size() > 0) {
				return r.last().getNote();
			} else {
				return EMPTY_TEXT;
			}
		} catch (SQLException e) {
			Logger2.logError(40000, this, unnamed.L.m("") + e.getMessage(), e);
		}
		return EMPTY_TEXT;
	}

	/**
	 * Equality is by key only; the other record's key must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BackupRecord) {
			return ((BackupRecord) obj).getKey().equals(key);
		}
		return false;
	}

	/**
	 * sb is optional and only collects failure messages; false is returned if either reset or the
	 * directory removal fails.
	 */
	public boolean deleteFiles(StringBuffer sb) {

		// If reset fails, the files are NOT deleted
		if (!reset()) {
			if (sb != null) sb.append(unnamed.L.m(""));
			return false;
		}

		String path = SiteManager.getInstance().getSiteRoot(key);
		File sradataStoreDir = new File(path);
		boolean flag = FileUtils.deleteTree(sradataStoreDir);
		if (!flag && sb != null) {
			sb.append(unnamed.L.m("") + path);
		}
		return flag;
	}

	/**
	 * Clears the connection and sets the inherited detached flag, so database methods need a
	 * connection set again first.
	 */
	public void detachConnection() {
		this.connection = null;
		this.detached = true;
	}

	/**
	 * Copies one cache file from the old backup's cache directory to the new one, renaming it from
	 * oldKey to newKey with the same suffix; if the read fails nothing is written.
	 */
	private void writeChunk(String path1, String path2, int oldKey, int newKey) {
		// We need to resolve the folder name for path1 and path2!
		
		TemplateRenderer tr = new TemplateRenderer();
		path1 = tr.resolveCacheDirectory(path1);
		path2 = tr.resolveCacheDirectory(path2);

		try {
			path1 = FileUtils2.readFile(path1 + oldKey + unnamed.L.m(""));
			FileUtils2.writeFile(new File(path2 + newKey + unnamed.L.m("")), path1);
		} catch (IOException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
		}

	}

	public String toConfigString() {

		String s;

		// describeNotes is called only when nickname is non-null, since it compares nickname
		// directly.
		if (nickname == null) {
			s = unnamed.L.m("");
		} else {
			s = unnamed.L.m("") + nickname + unnamed.L.m("") + describeNotes() + unnamed.L.m("");
		}

		return s + unnamed.L.m("") + ""
				+ unnamed.L.m("")
				+ unnamed.L.m("") + ""
				+ unnamed.L.m("")
				+ unnamed.L.m("") + ""
				+ unnamed.L.m("")
				+ unnamed.L.m("") + ""
				+ unnamed.L.m("");
	}

	/**
	 * Returns -1 when there is no lastSeen; otherwise passes the expiry date to
	 * FileUtils2.dateValue.
	 */
	public long getExpiresMillis() {
		if (lastSeen == null) {
			return -1;
		} else {
			Date KIOwnerDate = new Date(lastSeen.getTime());
			return FileUtils2.dateValue(KIOwnerDate);
		}
	}

	public String getLabel() {
		return label2;
	}

	/**
	 * Compares nickname with a set of fixed values; a value that matches none is logged together
	 * with the key and gets the fixed fallback text.
	 */
	public String describeNotes() {
		if (nickname.equals("")) {
			return unnamed.L.m("");
		} else if (nickname.equals("")) {
			return unnamed.L.m("");
		} else if (nickname.equals("")) {
			return unnamed.L.m("");
		} else if (nickname.equals("")) {
			return unnamed.L.m("");
		} else {
			Logger2.log(40000, this, unnamed.L.m("") + key + unnamed.L.m(""));
		}
		return unnamed.L.m("");
	}

	/**
	 * Returns the title of the current row of the first matching ExportRecord, or EMPTY_TEXT when
	 * none match or the query fails.
	 */
	public String lookupName() {
		ExportRecord resolver = new ExportRecord(connection);
		try {
			if (resolver.loadWhere(unnamed.L.m("") + Backup.escapeLiteral(key) + unnamed.L.m("")) > 0) {
				return resolver.current().getTitle();
			}
		} catch (SQLException e1) {
			Logger2.logError(40000, this, e1.getMessage(), e1);
		}
		return EMPTY_TEXT;
	}
}

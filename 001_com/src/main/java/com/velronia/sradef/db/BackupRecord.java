package com.velronia.sradef.db;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.mapping.ListenerRegistry;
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
	
	private String label2 = null;
	public static final String EMPTY_TEXT = "";

	public void setLabel(String label2) {
		this.label2 = label2;
	}

	@Override
	public boolean replace() {

		if (sourcePath == null) {
			Logger2.logError(40000, this, unnamed.L.m(""), new Throwable());
			return false;
		}
		if (sourcePath.length() > 128) {
			Logger2.logError(40000, this, unnamed.L.m(""), new Throwable());
			return false;
		}

		if (createdAt == null) {
			createdAt = new Timestamp(System.currentTimeMillis());
		}
		if (notes == null) {
			notes = EMPTY_TEXT;
		}
		
		try {
			return super.replace();
		} catch (SQLException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
			return false;
		}
	}

	public int countRows(Connection connection) {

		String sql =
			new StringBuilder(unnamed.L.m("")).
				append(TemplateRenderer.wrapNonEmpty(sourcePath)).toString();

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

	public HashMap<Integer, Integer> buildIdMap(BackupRecord bkRec) {

		OptionTreeBuilder optionTreeBuilder = new OptionTreeBuilder(connection);

		HashMap<Integer, Integer> hash = new HashMap<Integer, Integer>(23);

		int size,i;

		try {

			i = 0;
			StringBuilder sb = new StringBuilder(128);
			sb.append(TemplateRenderer.wrapNonEmpty(sourcePath));
			sb.append(unnamed.L.m(""));
			String sql = sb.toString();
			size = optionTreeBuilder.countRows(sql);
			
			while (i < size) {
				NamedRecord r = optionTreeBuilder.current();

				// See if the record exists
				NamedRecord r2 = new NamedRecord(connection);
				if (r2.loadByName(r.getRef(), bkRec.getSourcePath())) {
					i++;
					continue;
				}

				// Now, the record does not exist..
				if (r.getParentId().intValue() == -1) {
					r2.setId(r.getParentId());
					r2.setPath(r.getPath());
				} else {
					Integer id = (Integer) hash.get(r.getParentId());
					if (id != null) {
						r2.setId(id);
						
						// We need to resolve both parent id and path

						String path = EMPTY_TEXT;
						Tokenizer tokeni = new Tokenizer(r.getPath(), unnamed.L.m(""));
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
						r2.setPath(path);
					} else {
						Logger2.log(40000, this, unnamed.L.m("") + r.getParentId() + unnamed.L.m(""));
						r2.setId(new Integer(-1));
					}
				}

				r2.setRef(r.getRef());
				r2.setSourceKey(bkRec.getSourcePath());

				r2.save();

				hash.put(r.getId(), r2.getId());
				optionTreeBuilder.moveNext();
				i++;
			}
		} catch (SQLException e) {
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

	public boolean reset() {

		try {
			
			ListenerRegistry.getInstance().fireEvent(sourcePath, true, connection, null);
			
			Statement s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(sourcePath).append("").toString());
			s.close();
			
			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(sourcePath).append("").toString());
			s.close();

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(sourcePath).append(unnamed.L.m("")).toString());
			s.close();

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(sourcePath).append("").toString());
			s.close();

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(sourcePath).append("").toString());
			s.close(); 

			s = connection.createStatement();
			s.executeUpdate(new StringBuilder(unnamed.L.m("")).append(sourcePath).append("").toString());
			s.close(); 

			delete();
			
			ListenerRegistry.getInstance().fireEvent(sourcePath, false, connection, null);

		} catch (SQLException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
		}
		return true;
	}

	public BackupRecord() {
	}

	public BackupRecord create(String sourcePath, String name, String notes) throws SQLException {

		sourcePath = sourcePath.toLowerCase();

		// STEP 1: Create the record describing this backup
		BackupRecord bkrec = new BackupRecord(connection);
		bkrec.setCreatedAt(new Timestamp(System.currentTimeMillis()));
		bkrec.setSourcePath(sourcePath);
		// TODO: ----------------------- MAKE THIS VARY ------------------------------------------------
		bkrec.setExpiresAt(new Timestamp(System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000)));
		bkrec.setOwner2(owner2);
		bkrec.setNotes(sourcePath);
		bkrec.setArchivePath(EMPTY_TEXT);

		bkrec.replace();

		// STEP 2: Create a registration history for this event
		RegistrationRecord regRec = new RegistrationRecord(connection);
		regRec.setType(Integer.valueOf(6));
		regRec.setTimestamp(new Timestamp(System.currentTimeMillis()));
		regRec.setName(name.toLowerCase());
		regRec.setValue(notes);
		regRec.setKey(sourcePath);
		regRec.insert();

		return bkrec;
	}

	public String formatExpiry() {
		if (expiresAt == null) {
			return unnamed.L.m("");
		}

		return FileUtils2.formatDate(expiresAt.getTime());
	}

	public MarkupWriter getRecords() throws SQLException {
		MarkupWriter r = new MarkupWriter(connection);
		r.load(unnamed.L.m("") + sourcePath + unnamed.L.m(""));
		return r;
	}


	public static final String EMPTY_PREFIX = "";
	public static final String EMPTY_SUFFIX = "";
	public static final String EMPTY_MARKER = "";

	public String parseFields(String line, String separator) {

		Tokenizer t = new Tokenizer(line, separator, true);
		if (t.countTokens() < 6) {
			return unnamed.L.m("") + line;
		}
		// Fields equal to this marker are stored as null
		String empty = unnamed.L.m("");
		sourcePath = t.getToken(0).equals(empty) ? null : t.getToken(0);
		archivePath = t.getToken(1).equals(empty) ? null : t.getToken(1);
		createdAt = t.getToken(2).equals(empty) ? null : new Timestamp(FileUtils2.parseTimestamp(t.getToken(2)));
		notes = t.getToken(3).equals(empty) ? null : t.getToken(3);
		expiresAt = t.getToken(4).equals(empty) ? null : new Timestamp(FileUtils2.parseTimestamp(t.getToken(4)));
		owner2 = t.getToken(5).equals(empty) ? null : t.getToken(5);

		return null;

	}

	public void copyFilesTo(BackupRecord newRec) {

		String path1 = SiteManager.getInstance().getSiteRoot(sourcePath);
		String path2 = SiteManager.getInstance().getSiteRoot(newRec.getSourcePath());

		try {
			FileUtils2.copyDirectory(new File(path1), new File(path2), null, true);
		} catch (IOException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
		}
	}

	public void copyEntries(BackupRecord newRec, HashMap<Integer, Integer> idMap) {

		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(31);

		int size,i;
		
		ColumnListQuery columnListQuery = new ColumnListQuery(connection);
		String sql = TemplateRenderer.wrapNonEmpty(sourcePath);

		try {

			i = 0;

			int ownerId, parentId;

			size = columnListQuery.countEntries(sql + unnamed.L.m(""));

			while (i < size) {

				TrackedRecord r = columnListQuery.current();
				TrackedRecord r2 = new TrackedRecord(connection);

				ownerId = (r.getId().intValue() > 0 && idMap.get(r.getId()) != null) ? ((Integer) idMap.get(r.getId())).intValue() : -1;

				parentId = 0;
				if (r.getParentId().intValue() > 0) {
					Integer id = (Integer) map.get(r.getParentId());
					if (id == null) {
						Logger2.log(40000, this, unnamed.L.m(""));
					} else {
						parentId = id.intValue();
					}
				}

				r2.setOwnerName(r.getOwnerName());
				
				r2.setSequence(new Integer(ownerId));
				r2.setCreatedAt(new Timestamp(System.currentTimeMillis()));
				r2.setUpdatedAt(new Timestamp(System.currentTimeMillis()));
				r2.setAddress(r.getAddress());
				r2.setDescription(r.getDescription());
				r2.setParentId(new Integer(parentId));
				r2.setSourceKey(newRec.getSourcePath());

				r2.save();

				// At this time, we need to copy over the actual values-----------------------------------
				writeChunk(sourcePath, newRec.getSourcePath(), r.getKey().intValue(), r2.getKey().intValue());

				map.put(r.getKey(), r2.getKey());
				columnListQuery.moveNext();
				i++;
			}
		} catch (SQLException e) {
			Logger2.logError(40000, this, e.getMessage(), e);
		}
	}

	public String toDelimited(String separator) {

		StringBuffer sb = new StringBuffer();
		String empty = unnamed.L.m("");

		sb.append(sourcePath == null ? empty : sourcePath).append(separator);
		sb.append(archivePath == null ? empty : archivePath).append(separator);
		sb.append(createdAt == null ? empty : createdAt.toString()).append(separator);
		sb.append(notes == null ? empty : notes).append(separator);
		sb.append(expiresAt == null ? empty : expiresAt.toString()).append(separator);
		sb.append(owner2 == null ? empty : owner2).append(separator);

		return sb.toString();
	}

	public void setPendingDelete(boolean b) {
		this.pendingDelete = b;
		
	}

	public boolean isExpired() {

		if (expiresAt == null) {
			return false;
		} else {
			return expiresAt.before(new Date(System.currentTimeMillis()));
		}
	}

	public String fetchValue() {

		try {
			MarkupWriter r = getRecords();
			if (r.size() > 0) {
				return r.last().getValue();
			} else {
				return EMPTY_TEXT;
			}
		} catch (SQLException e) {
			Logger2.logError(40000, this, unnamed.L.m("") + e.getMessage(), e);
		}
		return EMPTY_TEXT;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BackupRecord) {
			return ((BackupRecord) obj).getSourcePath().equals(sourcePath);
		}
		return false;
	}

	public boolean deleteFiles(StringBuffer sb) {

		// If reset fails, the files are NOT deleted
		if (!reset()) {
			if (sb != null) sb.append(unnamed.L.m(""));
			return false;
		}

		String path = SiteManager.getInstance().getSiteRoot(sourcePath);
		File sradataStoreDir = new File(path);
		boolean flag = FileUtils2.deleteDirectory(sradataStoreDir);
		if (!flag && sb != null) {
			sb.append(unnamed.L.m("") + path);
		}
		return flag;
	}

	public void detachConnection() {
		this.connection = null;
		this.detached = true;
	}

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

		if (notes == null) {
			s = unnamed.L.m("");
		} else {
			s = unnamed.L.m("") + notes + unnamed.L.m("") + describeNotes() + unnamed.L.m("");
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

	public long getExpiresMillis() {
		if (expiresAt == null) {
			return -1;
		} else {
			Date KIOwnerDate = new Date(expiresAt.getTime());
			return FileUtils2.dateValue(KIOwnerDate);
		}
	}

	public String getLabel() {
		return label2;
	}

	public String describeNotes() {
		if (notes.equals("")) {
			return unnamed.L.m("");
		} else if (notes.equals("")) {
			return unnamed.L.m("");
		} else if (notes.equals("")) {
			return unnamed.L.m("");
		} else if (notes.equals("")) {
			return unnamed.L.m("");
		} else {
			Logger2.log(40000, this, unnamed.L.m("") + sourcePath + unnamed.L.m(""));
		}
		return unnamed.L.m("");
	}

	public String lookupName() {
		ExportRecord resolver = new ExportRecord(connection);
		try {
			if (resolver.countRows(unnamed.L.m("") + sourcePath + unnamed.L.m("")) > 0) {
				return resolver.current().getName();
			}
		} catch (SQLException e1) {
			Logger2.logError(40000, this, e1.getMessage(), e1);
		}
		return EMPTY_TEXT;
	}
}

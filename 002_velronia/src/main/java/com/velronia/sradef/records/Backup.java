/*
 * A site record keyed by its lower-cased name, holding a description, creation time, nickname,
 * expiry time (lastSeen) and address. It creates sites along with a RecordEntry, and looks up
 * related rows by escaped key. It also copies this site's directory, option tree and Account rows
 * into the site passed as the argument. mapIds returns an old-to-new ID map that copyEntries then
 * uses to translate parent references. It reads and writes a six-field delimited line, and runs a
 * fixed set of schema statements plus update() between listener before/after events.
 */
package com.velronia.sradef.records;

import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import com.velronia.sradef.plugins.RequestListenerRegistry;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

public class Backup extends SqlRecord {
	public static final String TYPE_CODE_1 = "";
	public static final String TYPE_CODE_2 = "";
	public static final String TYPE_CODE_3 = "";
	public static final String TYPE_CODE_4 = "";

	/**
	 * Held only in memory: neither parse nor toDelimited reads or writes enabled or label.
	 */
	private boolean enabled = false;
	private String label = null;
	
	public Backup(Connection connection) { 
		super(connection);
	}
	
	/**
	 * Builds the new record on this record's connection and copies this record's address into it.
	 * After inserting the site, it saves a RecordEntry with count 6 that carries the lower-cased
	 * admin names, the emails and the site name. A null siteName or adminNames throws
	 * NullPointerException.
	 */
	public Backup create(String siteName, String adminNames, String adminEmails) throws SQLException {
		siteName = siteName.toLowerCase();
		Backup site = new Backup(dbConn);
		site.setCreatedAt(new java.sql.Timestamp(System.currentTimeMillis()));
		site.setKey(siteName);
		// The cast makes the product long: 30*24*60*60*1000 = 2,592,000,000 ms, which is above
		// int's maximum of 2,147,483,647 and would overflow in int arithmetic.
		site.setLastSeen(new java.sql.Timestamp(System.currentTimeMillis() + (long) 30 * 24 * 60 * 60 * 1000)); // 30 days after
		site.setAddress(address);
		site.setDescription(siteName);
		site.setNickname("");
		// insert() reports a missing or over-128-character key by logging and returning false
		// rather than throwing.
		site.insert();
		
		RecordEntry t = new RecordEntry(dbConn);
		t.setCount(Integer.valueOf(6));
		t.setCreatedAt(new java.sql.Timestamp(System.currentTimeMillis()));
		t.setCode(adminNames.toLowerCase());
		t.setNote(adminEmails);
		t.setTitle(siteName);
		t.save();
		
		return site;
	}
	
	public Backup(){
		super();
	}
	
	/**
	 * After this, methods that use dbConn directly, such as createTables, have no connection to
	 * work with.
	 */
	public void release(){
		dbConn = null;		
		detached = true;
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean e) {
		enabled = e;
	}
	
	/**
	 * Wraps the quote-escaped key in a where clause for ReleasingRecordList.loadWhere; getCode
	 * reads the first of these rows.
	 */
	public ReleasingRecordList loadEntries() throws SQLException { 
		ReleasingRecordList res = new ReleasingRecordList(dbConn);
		StringBuffer sb = new StringBuffer();
		sb.append(StringDecoder.decode("")).append(escapeLiteral(key)).append(StringDecoder.decode(""));
		res.loadWhere(sb.toString());
		return res;
	}
	
	/**
	 * Doubles single quotes for use inside an SQL string literal, e.g. O'Neil becomes O''Neil;
	 * null stays null.
	 */
	public static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Runs on the connection passed in, not dbConn, and returns the first column of the first row.
	 * An SQLException is logged and yields -1.
	 */
	public int countRows(Connection conn) {
		String query = new StringBuilder(StringDecoder.decode("")).append(TemplateRenderer.wrapValue(key)).toString();
		
		try {
			Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery(query);
			rs.next();
			int count = rs.getInt(1);
			rs.close();
			s.close();
			return count;
		}catch(SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
		
		return -1;
	}
	
	/**
	 * Copies this site's root directory into the root of the site given as the argument; an
	 * IOException is logged, not rethrown.
	 */
	public void copyFilesFrom(Backup source){
		String root1 = SiteManager.getInstance().getSiteRoot(this.key);
		String root2 = SiteManager.getInstance().getSiteRoot(source.getKey());
		try {
			File src = new File(root1);
			File dest = new File(root2);
			FileUtils2.copyDirectory(src, dest, null, true);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}				
	}

	/**
	 * Returns the new IDs keyed on the old IDs.
	 */
	public HashMap<Integer,Integer> mapIds(Backup source) {
		// Only rows with no SqlRecord2 already present for the same code under the target key are
		// copied. The resulting copies are labelled with the argument's key.
		OptionTreeBuilder original = new OptionTreeBuilder(dbConn);
		HashMap<Integer, Integer> coll = new HashMap<Integer, Integer>(23);
		
		try{
			
			String schema = TemplateRenderer.wrapValue(key);
			StringBuilder sb = new StringBuilder(String.valueOf(schema));
			sb.append(StringDecoder.decode(""));

			int count = original.query(sb.toString());
			for (int i=0; i < count; i++){
				
				SqlRecord2 source1 = original.current();
				SqlRecord2 dupl = new SqlRecord2(dbConn);
				
					if (!dupl.loadByKey(source1.getCode(), source.getKey())){
						// A rank of -1 marks a root, which keeps its rank and summary unchanged.
						if (source1.getRank().intValue() == -1){ // if this is root
							dupl.setRank(source1.getRank());						
							dupl.setSummary(source1.getSummary());
	
						}else{ // translate to new IDs
							// The parent's new ID is found only if the parent was copied earlier
							// in this loop. The query must therefore list parents before children;
							// otherwise the rank falls back to -1.
							Integer newLevel = coll.get(source1.getRank()); // find my parent new DB ID
							if (newLevel != null){
								dupl.setRank(newLevel);
								String oldPath = source1.getSummary();
								String newPath = "";
								
								// Each numeric path token is replaced by its new ID, prefixed with
								// the decoded separator, and non-numeric tokens are dropped. For
								// example, tokens 4 and 9 with the map {4→12, 9→15} give a path
								// built from 12 then 15. An unmapped ID is logged and omitted.
								Tokenizer t = new Tokenizer(oldPath, StringDecoder.decode(""));
								for (int j=0; j < t.countTokens(); j++){
									if (FileUtils2.isNumeric(t.getToken(j))){
										Integer newIds = coll.get(new Integer(t.getToken(j)));
										if (newIds != null){
											newPath = new StringBuilder(String.valueOf(newPath)).append(StringDecoder.decode("")).append(newIds.toString()).toString();
										}else{
											PerfLog.logAt(40000, this, StringDecoder.decode(""));
										}
									}
								}
								dupl.setSummary(newPath);
								
							}else{
								PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(source1.getRank()).append(StringDecoder.decode("")).toString());
								dupl.setRank(new Integer(-1));
							}						
						}
						
						dupl.setCode(source1.getCode());
						dupl.setLabel(source.getKey());
						dupl.insertWithGeneratedKey();
	
						// Recorded only after insertWithGeneratedKey, so later children can find
						// this row's new value at the parent lookup.
						coll.put(source1.getSize(), dupl.getSize()); 
						original.next();
					}
			}
			
		}catch(SQLException e){
			// An SQLException stops the loop, and the map built so far is still returned.
			PerfLog.logAt(40000, this, e.getMessage());
			
		}				
		return coll;
	}
	
	/**
	 * Resolves both directories through TemplateRenderer and appends the IDs. It then copies the
	 * normalized source path into the target file; an IOException is logged.
	 */
	private void copyFile(String sourceDir, String targetDir, int oldId, int newId) {
			TemplateRenderer tr = new TemplateRenderer();
			sourceDir = tr.resolveDirectory(sourceDir);
			targetDir = tr.resolveDirectory(targetDir);
			
			try {
				sourceDir = FileUtils2.normalizePath(new StringBuilder(String.valueOf(sourceDir)).append(oldId).append(StringDecoder.decode("")).toString());
				FileUtils2.copyFrom(
						new File(new StringBuilder(String.valueOf(targetDir)).append(newId).append(StringDecoder.decode("")).toString()), 
						sourceDir);
				
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
	}

	/**
	 * coll, the map from mapIds, translates each Account's Age. totalColl maps this run's own old
	 * and new sequence numbers so that Limit can point at an Account copied earlier. When there is
	 * no mapping, Age becomes -1 and Limit becomes 0.
	 */
	public void copyEntries(Backup sourceSite, HashMap<Integer, Integer> coll){
		HashMap<Integer, Integer> totalColl = new HashMap<Integer, Integer>(31); 
		StringListQuery res = new StringListQuery(dbConn);
		
		String schema = TemplateRenderer.wrapValue(key);
		
		try{
			int count = res.count(new StringBuilder(String.valueOf(schema)).append(StringDecoder.decode("")).toString());
			for (int i=0; i < count; i++){
				Account sourceNode = res.getCurrent();
				Account targetNode = new Account(dbConn);
				int newParentId = -1;
				int newVisibleParentId = 0;
				
				if (sourceNode.getAge().intValue() > 0){ // if not root						
					if (coll.get(sourceNode.getAge()) != null)
						newParentId = coll.get(sourceNode.getAge()).intValue();
				}
				
				if (sourceNode.getLimit().intValue() > 0){ // if not root, top level						
					Integer newVidParentId = totalColl.get(sourceNode.getLimit());
					if (newVidParentId == null)
						PerfLog.logAt(40000, this, StringDecoder.decode(""));
					else
						newVisibleParentId = newVidParentId.intValue();
				}
				
				targetNode.setAddress(sourceNode.getAddress());
				targetNode.setAge(new Integer(newParentId));
				targetNode.setCreatedAt(new java.sql.Timestamp(System.currentTimeMillis()));
				targetNode.setUpdatedAt(new java.sql.Timestamp(System.currentTimeMillis()));
				targetNode.setPhone(sourceNode.getPhone());
				targetNode.setNotes(sourceNode.getNotes());
				targetNode.setLimit(new Integer(newVisibleParentId));
				targetNode.setRegion(sourceSite.getKey());
				targetNode.save();
				
				// Runs after save so the target node's sequence number can name the destination;
				// this site's key is the source directory and the argument's key is the target.
				copyFile(key, sourceSite.getKey(), sourceNode.getSequence().intValue(), targetNode.getSequence().intValue());
				
				// Must be stored before later nodes are processed, because their Limit lookups
				// read totalColl.
				totalColl.put(sourceNode.getSequence(), targetNode.getSequence()); 
				res.next();
			}
			
		}catch(SQLException e){
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}				
	}
	
	/**
	 * Parses a delimited line into the fields of this record.
	 * Returns null on success, otherwise an error message.
	 */
	public String parse(String str, String sep){
		// Tokens past the sixth are ignored. Fewer than six tokens return an error message that
		// contains the whole line, and no field is changed.
		Tokenizer t = new Tokenizer(str, sep, true);
		if (t.countTokens() < 6)
			return new StringBuilder(StringDecoder.decode("")).append(str).toString();
		else{
			// This is the same decoded marker toDelimited writes for null fields, so fields
			// written as null come back as null.
			String empty = StringDecoder.decode("");
			
			// empty fields are stored as null
			key = t.getToken(0).equals(empty) ? null : t.getToken(0);
			description = t.getToken(1).equals(empty) ? null : t.getToken(1);
			createdAt = t.getToken(2).equals(empty) ? null : new Timestamp(FileUtils2.parseTime(t.getToken(2)));
			nickname = t.getToken(3).equals(empty) ? null : t.getToken(3);
			lastSeen = t.getToken(4).equals(empty) ? null : new Timestamp(FileUtils2.parseTime(t.getToken(4)));
			address = t.getToken(5).equals(empty) ? null : t.getToken(5);
		}
		return null; //success
	}
	
	/**
	 * Calls getTypeLabel only when nickname is non-null, since that method dereferences nickname.
	 */
	public String describe(){
		String prefix;
		if (nickname == null)
			prefix = StringDecoder.decode("");
		else
			prefix = new StringBuilder(StringDecoder.decode("")).append(nickname).append(StringDecoder.decode(""))
					.append(getTypeLabel()).append(StringDecoder.decode("")).toString();
		return new StringBuilder(String.valueOf(prefix)).append(StringDecoder.decode("")).append("")
				.append(StringDecoder.decode(""))
				.append(StringDecoder.decode("")).append("")
				.append(StringDecoder.decode(""))
				.append(StringDecoder.decode("")).append("")
				.append(StringDecoder.decode(""))
				.append(StringDecoder.decode("")).append("")
				.append(StringDecoder.decode("")).toString();
	}
	
	/**
	 * Return delimited string
	 * Columns are separated by the specified delimiter
	 */
	public String toDelimited(String del){
		// Writes the six fields in the order parse reads them. Each field, the last included, is
		// followed by del, and null fields are written as the decoded marker.
		StringBuffer sb = new StringBuffer();
		String e = StringDecoder.decode("");
		sb.append(key==null ? e : key).append(del);
		sb.append(description==null ? e : description).append(del);
		sb.append(createdAt==null ? e : createdAt.toString()).append(del);
		sb.append(nickname==null ? e : nickname).append(del);
		sb.append(lastSeen==null ? e : lastSeen.toString()).append(del);
		sb.append(address==null ? e : address).append(del);
		return sb.toString();
	}
	
	/**
	 * nickname must be non-null here; insert sets a null nickname to "". A value matching none of
	 * the branches is logged with the key and gets the fallback label.
	 */
	public String getTypeLabel(){
		if (nickname.equals(""))
			return StringDecoder.decode("");
		
		else if (nickname.equals(""))
			return StringDecoder.decode("");
		
		else if (nickname.equals(""))
			return StringDecoder.decode("");
		
		else if (nickname.equals(""))
			return StringDecoder.decode("");
		
		else {
			PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode(""))
					.append(key).append(StringDecoder.decode("")).toString());
			return StringDecoder.decode("");
		}
	}
	
	/**
	 * Returns the code of the first row from loadEntries, or "" when there are no rows or an
	 * SQLException occurs.
	 */
	public String getCode(){
		try{
			ReleasingRecordList entries = loadEntries(); 
			if (entries.size() > 0)
				return entries.current().getCode();
			
		}catch(SQLException e){
			PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString(), e);
		}
		return "";
	}

	/**
	 * Returns the text of the first row matched by the escaped key, or "" when nothing matches or
	 * the query fails.
	 */
	public String getDescription2() {
		DefaultStore q = new DefaultStore(dbConn);
		try{
			StringBuffer sb2 = new StringBuffer();
			sb2.append(StringDecoder.decode("")).append(escapeLiteral(key)).append(StringDecoder.decode(""));
			
			if (q.executeQuery2(sb2.toString()) > 0)
				return q.getCurrent().getText();
			
		}catch(SQLException e){	
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return "";
	}
	
	public boolean isExpired(){
		// A null lastSeen means the site never expires; otherwise the site is expired once
		// lastSeen is before the current time.
		if (lastSeen == null) // if never expires
			return false;
		else
			return lastSeen.before(new Date(System.currentTimeMillis()));
	}

	public long getExpiryTime(){
		if (lastSeen == null)
			return -1;
		else
			return FileUtils2.toMillis(new Date(lastSeen.getTime()));
	}
	
	public String getExpiryText(){
		if (lastSeen == null)
			return StringDecoder.decode("");
		else
			return FileUtils2.formatDate(lastSeen.getTime());
	}
	
	/**
	 * @return whether the site directory exists
	 */
	public boolean checkFile(StringBuffer sb){
		
		// Checking first runs createTables, so this also executes its schema statements and
		// update(). Messages are appended to sb only when it is non-null.
		if (!createTables()){
			if (sb != null)
				sb.append(StringDecoder.decode(""));
			return false;
			
		}else {
			String path = SiteManager.getInstance().getSiteRoot(key);
			
			boolean exists = FileUtils2.exists(new File(path));
			if (!exists){
				if (sb != null)
					sb.append(new StringBuilder(StringDecoder.decode(""))
						.append(path).toString());
			}
			return exists;
		}
	}
	
	/**
	 * Fires the before event, runs six statements built around the escaped key, calls update(),
	 * then fires the after event. An SQLException skips the remaining steps, including the after
	 * event, and returns false.
	 */
	public boolean createTables(){
		try {			
			RequestListenerRegistry.getInstance().fireBeforeRequest(key, true, dbConn, null);
			String escapedName = escapeLiteral(key);
			Statement stmt1 = dbConn.createStatement();
			String sql = new StringBuilder(StringDecoder.decode("")).append(escapedName)
					.append("").toString();
			stmt1.executeUpdate(sql);
			stmt1.close();

			Statement stmt2 = dbConn.createStatement();
			sql = new StringBuilder(StringDecoder.decode("")).append(escapedName)
					.append("").toString();
			stmt2.executeUpdate(sql);
			stmt2.close();

			Statement stmt3 = dbConn.createStatement();
			sql = new StringBuilder(StringDecoder.decode("")).append(escapedName)
					.append(StringDecoder.decode("")).toString();
			stmt3.executeUpdate(sql);
			stmt3.close();

			Statement stmt4 = dbConn.createStatement();
			sql = new StringBuilder(StringDecoder.decode("")).append(escapedName)
					.append("").toString();
			stmt4.executeUpdate(sql);
			stmt4.close();

			Statement stmt5 = dbConn.createStatement();
			sql = new StringBuilder(StringDecoder.decode("")).append(escapedName)
					.append("").toString();
			stmt5.executeUpdate(sql);
			stmt5.close();

			Statement stmt6 = dbConn.createStatement();
			sql = new StringBuilder(StringDecoder.decode("")).append(escapedName)
					.append("").toString();
			stmt6.executeUpdate(sql);
			stmt6.close();
			
			update();
				
			RequestListenerRegistry.getInstance().fireAfterRequest(key, false, dbConn, null);
			
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	@Override
	public boolean insert() {
		// new Throwable() puts the caller's stack trace in the log.
		if (key == null){
			PerfLog.logAt(40000, this, StringDecoder.decode(""), new Throwable());
			return false;

		}else if (key.length() > 128){
			PerfLog.logAt(40000, this, StringDecoder.decode(""), new Throwable());
			return false;
		}
		
		if (createdAt == null)
			createdAt = new java.sql.Timestamp(System.currentTimeMillis());
		
		// Keeps nickname non-null, which getTypeLabel depends on.
		if (nickname == null)
			nickname = "";
		
		// Turns the superclass's SQLException into a logged false.
		try{
			return super.insert();
			
		}catch(SQLException e){
			PerfLog.logAt(40000, this, e.getMessage(), e);
			return false;
		}	
	}
	
	@Override
	public boolean equals(Object obj){
		// Only the key is compared. A null or non-Backup object gives false, and a Backup whose
		// key is null throws NullPointerException.
		if (obj instanceof Backup){
			Backup a = (Backup)obj;
			return a.getKey().equals(key);
		}
		return false;
	}

}

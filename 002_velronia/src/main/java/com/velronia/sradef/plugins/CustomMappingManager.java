/*
 * Holds one shared list of mapping plugins, built by loadMappings from an XML config file, and
 * sends each operation to them in list order. Until loadMappings succeeds the list is empty, so
 * methods that walk it do nothing or return their input, null or an empty list. Lookups either
 * chain values through the plugins or stop at the first non-null answer, while file, purge, apply
 * and migrate calls go to all of them. Each plugin call is wrapped so that its exception is logged
 * and the remaining plugins still run.
 */
package com.velronia.sradef.plugins;

import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;
import com.velronia.sradef.metadata.Detail;
import com.velronia.sradef.records.Backup;
import com.velronia.sradef.records.DelimitedRecord;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class CustomMappingManager extends AbstractSettings {

	/**
	 * Filled only by loadMappings, in the order the entries appear in the config; the stored
	 * priority is not used to sort it here.
	 */
	private List<MappingEntry> mappings;

	/**
	 * Maps each label to the detail of every plugin loaded so far; once non-empty, loadMappings
	 * copies it instead of reparsing, and a repeated label replaces the earlier one.
	 */
	private HashMap<String, Detail> loaded = new HashMap<String, Detail>();
	
	/**
	 * Relative, so it is resolved against the process working directory.
	 */
	private static final String mappingsConfigPath = "config/CustomMappings.xml";
	
	private static CustomMappingManager instance = null;
	
	/**
	 * Chains the value: each ready plugin sees the newV left by the one before, and a null result
	 * keeps it. If plugin A returns "x" and plugin B returns null, the call returns "x"; with no
	 * ready plugins, newV comes back unchanged.
	 */
	public String transformValue (Connection conn, int cOpt, int sepCount, long col, long id, String oldV, String newV , HttpServletRequest req){

		String ret;
		for ( int i = 0; i < mappings.size(); i++){
			try {
				if ( mappings.get(i).getMapping().isReady() ){
					ret = mappings.get(i).getMapping().transformValue(conn, cOpt, sepCount, col, id, oldV, newV, req);
					if ( ret != null ) {
						newV = ret;
					}
				}
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}		
		}
		
		return newV;
	}
	
	/**
	 * Returns the value associated with the old value, or the default value 
	 * if no record is found.
	 */
	public String resolveValue(Connection conn, MappingPlugin plugin, String deskName, String oldValue, String defaultValue ){

		// Looks up the record keyed by the plugin's target table, desk name and old value;
		// saveMapping stores the mapped value as that record's author, which is why the author is
		// returned.
		DelimitedRecord rec = new DelimitedRecord(conn); 
		boolean found = rec.findRecord(plugin.getTargetTable(), deskName, oldValue);
		if (! found ){
			return defaultValue;
		}

		return rec.getAuthor();	
	}
	
	public static CustomMappingManager getInstance(){
		if ( instance == null) {
			instance = new CustomMappingManager();
		}
		return instance;
	}

	/**
	 * Exports all the files to the archive directory
	 */
	public void exportFiles(Connection conn, File archiveDir, String tagName){
		// Unlike the lookup methods, this calls every plugin without checking isReady.
		for ( int i = 0; i < mappings.size(); i++){
			try {
				mappings.get(i).getMapping().exportFile(conn, archiveDir, tagName);
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}		
		}
	}
	 	/**
	 * Removes all the mappings for the table specified. 
	 */
	public void purgeMappings( String tableName){
		int i;
		Connection ncon = null;

		try {
			// One pooled connection serves every plugin's purge; if it cannot be obtained, the
			// error is logged and no plugin runs.
			ncon = ConnectionPool.getInstance().getConnection();				
			for ( i = 0; i < mappings.size(); i++){
				try {
					if ( mappings.get(i).getMapping() != null && mappings.get(i).getMapping().isReady() ){
						mappings.get(i).getMapping().purge(ncon, tableName);
					}
				} catch (Exception e) {
					PerfLog.logAt(40000, this, e.getMessage(), e);
				}		
			}				
		}
		catch (SQLException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage(), e);
			return;
		}


		ConnectionPool.getInstance().releaseConnection(ncon);	
	}
	
	/**
	 * Applies all the mappings for the table specified.
	 */
	public void clearMappings( String tableName){
		int i;
		Connection ncon = null;

		try {
			// Same connection handling as purgeMappings, but calls apply on each ready plugin.
			ncon = ConnectionPool.getInstance().getConnection();				
			for ( i = 0; i < mappings.size(); i++){
				try {
					if ( mappings.get(i).getMapping().isReady() ){
						mappings.get(i).getMapping().apply(ncon, tableName);
					}
				} catch (Exception e) {
					PerfLog.logAt(40000, this, e.getMessage(), e);
				}		
			}				
		}
		catch (SQLException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage(), e);
			return;
		}


		ConnectionPool.getInstance().releaseConnection(ncon);	
	}
	
	
	/** 
	 * Loads all the mappings specified in the custom mappings file
	 */
	public boolean loadMappings(HashMap<String, Detail> hmdetails) {
		// the registries of both dispatchers ask for the mappings: they are loaded once
		if (!loaded.isEmpty()) {
			// Every caller gets the same Detail objects; plugins are not created or initialized
			// again.
			hmdetails.putAll(loaded);
			return true;
		}

		File f = new File( mappingsConfigPath);
		// A missing or unparsable file returns false and leaves the cache empty, so the next call
		// tries again.
		if ( !f.exists()) return false;
		if ( !loadDocument(mappingsConfigPath) )return false;					
		
		try {
			NodeList nl = document.getDocumentElement().getChildNodes();
			for ( int i = 0; i < nl.getLength(); i++){

				Node n = nl.item(i);
				if ( n.getNodeType() == Node.ELEMENT_NODE ){
					Element e = (Element) n;		
					// Only direct child elements of the root with a matching name are read; other
					// nodes and deeper elements are ignored.
					if ( n.getNodeName().equals(StringDecoder.decode(""))){

						Detail de = new Detail();

						// Must hold a fully qualified class name whose class has an accessible
						// no-argument constructor.
						de.setValue(e.getAttribute("class"));
						de.setLabel(e.getAttribute(StringDecoder.decode("")));
						de.setRankFromString(e.getAttribute(StringDecoder.decode("")));
												
						MappingPlugin mapper = null;
						MappingEntry h = new MappingEntry();
						try {
							// initialize runs before isEnabled is read, and the detail is recorded
							// only after both succeed, so a plugin that fails to load, cast or
							// initialize is left out of both maps and the list while later
							// elements still load.
							mapper = (MappingPlugin)Class.forName(de.getValue()).newInstance();
							mapper.initialize();
							de.setActive(mapper.isEnabled());
							hmdetails.put(de.getLabel(), de);
							loaded.put(de.getLabel(), de);
							
							h.setName(de.getLabel());
							h.setPriority(de.getRank());
							h.setMapping(mapper);
							
							mappings.add(h);
							
						} catch (Exception e1) {
 							PerfLog.logAt(40000, this, StringDecoder.decode("") + e1.getMessage(), e1);
						}
					}
				}
			}
			
			
		} catch (Exception ex){
			// Entries added before the failure stay in the list even though false is returned.
			PerfLog.logAt(40000, this, ex.getMessage());
			return false;
		}

		return true;
	}
	
	
	/**
	 * Asks each ready plugin in turn to transform the value, passing an empty column name, and
	 * returns the first non-null answer, or null.
	 */
	public String findValue(Connection conn, String sourceTable, String sourceValue, HttpServletRequest req){
		
		String ret = null;
		for ( int i = 0; i < mappings.size(); i++){
			
			try {
				if ( mappings.get(i).getMapping().isReady() ){
					ret = mappings.get(i).getMapping().transform(conn, sourceTable, "", sourceValue, req);
				}
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
			
			if ( ret != null ) 
				break;
		}
		return ret;

	}
	
	/**
	 * Imports the files specified in the archiveDir.
	 */
	public void importFiles(Connection conn, File archiveDir, String tagName, String ozComment){
		for ( int i = 0; i < mappings.size(); i++){
			try {
				mappings.get(i).getMapping().importFile(conn, archiveDir, tagName, ozComment);
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}		
		}
	}
	
	
	private CustomMappingManager(){
		mappings = new ArrayList<MappingEntry>(10);
	}
	
	/**
	 * Passes tableName as the plugin's category and condition as its query value; the first ready
	 * plugin to return a non-null list wins.
	 */
	public List<String[]> queryRows(Connection con, String condition, String tableName, HttpServletRequest req){

		List<String[]> retList;

		for ( int i = 0; i < mappings.size(); i++){
			try {
				if ( mappings.get(i).getMapping().isReady() ){
					retList = mappings.get(i).getMapping().queryRows(con, tableName, condition, req);
					if ( retList != null )return retList;
				}
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}		
		}
		return null;
	}

	/**
	 * Upserts the record keyed by target table, desk name and original value. A new record gets
	 * the table as title, the original value as url and the new value as author; an existing
	 * record only has its author replaced. SQL errors are logged, not thrown.
	 */
	public void saveMapping(Connection conn, MappingPlugin mapper, String deskName, String origValue, String newValue){
		
		DelimitedRecord rec = new DelimitedRecord(conn); 
		boolean found = rec.findRecord(mapper.getTargetTable(), deskName, origValue);
		if (! found ){
			rec.setTitle(mapper.getTargetTable());
			rec.setUrl(origValue);
			rec.setAuthor(newValue);
			
			// A null or all-whitespace desk name is stored as null.
			if ( deskName == null || deskName.trim().length() == 0 ){
				rec.setNote(null);
			}
			else {
				rec.setNote(deskName);
			}			
			try {
				rec.insert();
			} catch (SQLException ex) {
				PerfLog.logAt(40000, this, ex.getMessage(), ex);
			}
		}
		else {	
			rec.setAuthor(newValue);
			try {
				rec.update();
			} catch (SQLException ex) {
				PerfLog.logAt(40000, this, ex.getMessage(), ex);
			}
		}
	}
	
	public void moveFiles(List<File>srcDomainDirs, List<File>tgtDomainDirs){

		for ( int i = 0; i < mappings.size(); i++){
			try {
				mappings.get(i).getMapping().moveFiles(srcDomainDirs, tgtDomainDirs);
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}		
		}
	}
	/**
	 * Returns a new list of the entries whose plugin is ready at call time; changing that list
	 * does not affect the manager.
	 */
	public List<MappingEntry> getActiveMappings(){
		List<MappingEntry> actives = new ArrayList<MappingEntry>(10);
		for ( int i = 0; i < mappings.size(); i++){
			if ( mappings.get(i).getMapping().isReady() ){
				actives.add( (MappingEntry)mappings.get(i));
			}		
		}
		return actives;
	}
	
// Migrate 	
	public void migrateMappings(Backup oldRec, Backup newRec){
		int i;
		Connection ncon = null;
		try {
			// Same connection handling as purgeMappings; each ready plugin receives the old and
			// new records.
			ncon = ConnectionPool.getInstance().getConnection();				
			for (  i = 0; i < mappings.size(); i++){
				try {
					if ( mappings.get(i).getMapping().isReady() ){
						mappings.get(i).getMapping().migrate(ncon, oldRec, newRec);
					}
				} catch (Exception e) {
					PerfLog.logAt(40000, this, e.getMessage(), e);
				}		
			}				
			
		}
		catch (SQLException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage(), e);
			return;
		}
		ConnectionPool.getInstance().releaseConnection(ncon);	
	}
	
	

}

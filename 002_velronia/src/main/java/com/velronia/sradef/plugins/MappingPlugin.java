/*
 * Sets out what CustomMappingManager calls on each mapping plugin. The manager creates a plugin by
 * reflection and calls initialize once. After that, isReady gates the transforms, row queries,
 * purge, apply and migrate. Export, import and file moves are called without that check. A null
 * result from a lookup makes the manager keep the current value or move on to the next plugin.
 */
package com.velronia.sradef.plugins;

import com.velronia.sradef.records.Backup;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface MappingPlugin{

	/**
	 * Called once by loadMappings right after construction, before isEnabled is read.
	 */
	public void initialize();
	
	/**
	 * Indicates that this plugin is available, will do when needed.
	 */
	public boolean isReady();
	
	/**
	 * Indicates if the plugin is enabled
	 */
	public boolean isEnabled();

	
	public boolean isAvailable();

	public String getLabel();
	
	public String getVersion();
	
	public long getTimestamp();
	
	public void purge(Connection conn, String sourceTbl);

	public void apply(Connection conn, String sourceTbl);
	
	public String getSourceTable();
	
	public String getTargetTable();

	/**
	 * The manager passes its own arguments positionally (cOpt, sepCount, col, id); a null result
	 * leaves the current new value unchanged.
	 */
	public String transformValue(Connection conn, int row, int col, long mask, long bits, String oldV, String newV, HttpServletRequest req);

	public void exportFile(Connection conn, File outputDir, String tmpDirName);
	public void importFile(Connection conn, File importDir, String optionalTagName, String oziteComment);

	public List<String> listValues(Connection conn, String category, String mime, HttpServletRequest req);

	/**
	 * Returning null lets the manager try the next plugin.
	 */
	public List<String[]> queryRows(Connection conn, String category, String queryValue, HttpServletRequest req);
	
	public void migrate(Connection conn, Backup oldRec, Backup newRec);

	public void moveFiles(List<File>srcDomainDirs, List<File>tgtDomainDirs); 
	
	/**
	 * findValue always passes an empty column and stops at the first non-null result.
	 */
	public String transform(Connection conn, String table, String column, String value, HttpServletRequest req);

	public static final String SUBSCRIPTION_MESSAGE = "The application you are trying to access does not "
		+ " come with your subscription package. Please contact sales@company.example for details.";
}

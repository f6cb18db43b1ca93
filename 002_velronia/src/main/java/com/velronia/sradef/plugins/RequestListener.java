/*
 * Callback contract that RequestListenerRegistry invokes around each request and after a save; the
 * request hooks may throw SQLException, which the registry passes on to its caller.
 */
package com.velronia.sradef.plugins;

import com.velronia.sradef.records.Backup;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public interface RequestListener{
	
	public void beforeRequest(String table, boolean readOnly, Connection connection, HttpServletRequest request) throws SQLException ;
	
	public void afterSave(Connection connection, HttpServletRequest request, Backup oldRec, Backup newRec, String remoteHost, String user, String function, String description, String table);
	
	public void afterRequest(String table, boolean readOnly, Connection connection, HttpServletRequest request)throws SQLException ;
	
}

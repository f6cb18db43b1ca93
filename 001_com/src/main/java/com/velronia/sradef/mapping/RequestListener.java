/*
 * Callback contract for code that must run around each request and when an action is performed.
 */
package com.velronia.sradef.mapping;

import com.velronia.sradef.db.BackupRecord;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public interface RequestListener {

	/**
	 * Gets the client ip, the login state and the open connection, and may throw SQLException to
	 * stop the registry's loop.
	 */
	public void beforeRequest(String ip, boolean loggedIn, Connection conn, HttpServletRequest request) throws SQLException;

	/**
	 * Unlike the two request callbacks, this declares no checked exception.
	 */
	public void onAction(Connection conn, HttpServletRequest request, BackupRecord hdf, BackupRecord db, String actionType, String targetDir, String targetFile, String attribute, String directional);

	public void afterRequest(String ip, boolean loggedIn, Connection conn, HttpServletRequest request) throws SQLException;
	
}

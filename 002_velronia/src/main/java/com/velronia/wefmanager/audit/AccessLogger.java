package com.velronia.wefmanager.audit;

import com.velronia.events.AbstractAuditLogger;
import com.velronia.events.ActivityListener;
import com.velronia.events.AuditEvent;
import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;
import com.velronia.wefmanager.dao.DataRecord;
import com.velronia.wefmanager.webdav.WebdavResource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import unnamed.StringDecoder;

public class AccessLogger implements ActivityListener {

	/**
	 * @see com.velronia.events.ActivityListener#onEvent(AuditEvent)
	 */
	@Override
	public void onEvent(final AuditEvent event) {
		
		if (WebdavResource.getReadmeFilename().equals(event.getTargetName())) {
			// Skip!
			return;
		}
		
		// The record is written on a separate thread
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.currentThread().setName(StringDecoder.decode("") + System.currentTimeMillis());
					insertRecord(event);
				} catch (Throwable th) {
					PerfLog.logAt(40000, this, StringDecoder.decode("")+th.getMessage());
				}
			}
		};
		new Thread(runnable).start();
	}

	
	/**
	 * @return - The name of the audit logger.
	 */
	@Override
	public String getName() {
		return StringDecoder.decode("");
	}

	/**
	 * Given a string, normalizes it by replacing null by an empty string and optionally changing it to lowercase.
	 * @param str - The string to normalize
	 * @param lowercase - Set to true to obtain a lower case version of the string for search purposes.
	 * @return - Normalized string
	 */
	static public String normalize(String str, boolean lowercase) {
		if (str == null) {
			return "";	
		} else if (lowercase) {
			return str.toLowerCase();
		} else {
			return str;
		}
	}	
	
	/**
	 * Inserts a new access log record for the given event
	 * @param event - The event to record
	 * @throws SQLException If a database error occurs
	 */
	private void insertRecord(final AuditEvent event) throws SQLException {
		Connection con = ConnectionPool.getInstance().getConnection();
		DataRecord store = new DataRecord(con);
		try {
			store.setValues(Integer.parseInt(event.formatVersion), 
					new Timestamp(System.currentTimeMillis()), 
					event.getKindCode(), event.getHomeLabel(), AbstractAuditLogger.actionCodeOf(event.action), event.user, event.host, event.address,
					normalize(event.getSourcePath(), false), normalize(event.getSourceName(), false),
					normalize(event.getSourcePath(), true), normalize(event.getSourceName(), true), normalize(event.getSourcePath()+""+event.getSourceName(), true).hashCode(),  
					normalize(event.getTargetPath(), false), normalize(event.getTargetName(), false),
					normalize(event.getTargetPath(), true), normalize(event.getTargetName(), true), normalize(event.getTargetPath()+""+event.getTargetName(), true).hashCode(), 
					event.detail);		
					
		} finally {
			ConnectionPool.getInstance().releaseConnection(con);
		}		
	}
}

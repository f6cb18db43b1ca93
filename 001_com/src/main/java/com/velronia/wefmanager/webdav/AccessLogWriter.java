package com.velronia.wefmanager.webdav;

import com.velronia.audit.AbstractAuditWriter;
import com.velronia.audit.AuditEvent;
import com.velronia.audit.AuditListener;
import com.velronia.cache.demo.ConnectionPool;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.db.RecordInsert;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**  
 * Writes access records to the database, each on its own thread.
 */
public class AccessLogWriter implements AuditListener  {

	/* (non-Javadoc)
	 * @see com.velronia.audit.AuditListener#onEvent(com.velronia.audit.AuditEvent)
	 */
	@Override
	public void onEvent(final AuditEvent event) {
		
		// Accesses to the readme file are not recorded
		if (WebdavResource.getReadmeFilename().equals(event.getSourceName())) {
			return;
		}

		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.currentThread().setName(unnamed.L.m("") + System.currentTimeMillis());
					saveAccessRecord(event);					
				} catch (Throwable t) {
					Logger2.log(40000, this, unnamed.L.m("") + t.getMessage());
				}
			}
		};
		
		new Thread(runnable).start();
	}

	@Override
	public String getItemType() {
		return unnamed.L.m("");
	}
	

	/*
	 * Stores one access record for the event, with target and source
	 * folder and file names as given and lowercased.
	 */
	private void saveAccessRecord(AuditEvent event) throws SQLException {
		Connection connection = null;
		connection = ConnectionPool.getInstance().getConnection();
		RecordInsert p = new RecordInsert(connection);
		try {
			p.assignAndUpdate(Integer.parseInt(event.formatVersion), new Timestamp(System.currentTimeMillis()), event.getItemType(), event.getUserLabel(), 
					AbstractAuditWriter.operationCode(event.operation), event.product, event.target, event.userName,
					normalizeKey(event.getTargetDirectory(), false), normalizeKey(event.getTargetName(), false),
					normalizeKey(event.getTargetDirectory(), true), normalizeKey(event.getTargetName(), true),
					normalizeKey(event.getTargetDirectory() + "" + event.getTargetName(), true).hashCode(), 
					normalizeKey(event.getSourceDirectory(), false), normalizeKey(event.getSourceName(), false), 
					normalizeKey(event.getSourceDirectory(), true), normalizeKey(event.getSourceName(), true),
					normalizeKey(event.getSourceDirectory() + "" + event.getSourceName(), true).hashCode(), event.clientHost);
		} finally {
			ConnectionPool.getInstance().discard(connection);
		}
	}
	
	/**
	 * Returns an empty string for null, otherwise the value,
	 * lowercased when requested.
	 */
	static public String normalizeKey(String s, boolean lowerReq) {
		if (s == null) return "";
		if (lowerReq) return s.toLowerCase();
		return s; 
	}
}

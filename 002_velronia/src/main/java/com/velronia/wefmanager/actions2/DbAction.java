/*
 * Lends each subclass request a pooled connection: checkAccess borrows it, runs execute, and
 * releases it in finally, even when execute throws.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.log.Logger2;
import com.velronia.pool.ConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

import unnamed.StringDecoder;

/**
 * A subclass of BasePage that provides a database connection
 *
 */
public abstract class DbAction extends BasePage {
	
	protected abstract boolean execute( Connection dbconn) throws SQLException;
	
	@Override
	public boolean checkAccess() {
		
		Connection dbconn = null;
		try {
			dbconn = ConnectionPool.getInstance().getConnection();
		} catch (SQLException e) {
			// Without a connection execute never runs, and the error page is shown instead.
			Logger2.log(40000, this,  StringDecoder.decode("") + e.getMessage());
			forwardToErrorPage();
			return true;
		}
		
		try {
			execute( dbconn );
			
		} catch ( Throwable t) {
			// Any failure, errors included, is only logged; the value execute returns is ignored
			// and true is returned in every case.
			Logger2.log(40000, this,  StringDecoder.decode("") + t.getMessage());
		} finally {
			ConnectionPool.getInstance().releaseConnection(dbconn);
		}
		
		return true;
		
	}

}

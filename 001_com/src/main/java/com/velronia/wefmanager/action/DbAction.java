package com.velronia.wefmanager.action;

import com.velronia.core.log.Logger2;
import com.velronia.cache.demo.ConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Uses a pooled database connection to perform work
 * 
 *
 */

public abstract class DbAction extends BasePage {
	/**
	 * Extending class implement this function with database logic
	 * @param c the database connection
	 * @return the result of the work
	 * @throws SQLException on database errors
	 */
	protected abstract boolean handleConnection (Connection c) throws SQLException;
	
	@Override
	public boolean handleRequest() {
		Connection c;
		
		try {
			c =ConnectionPool.getInstance().getConnection();
		} catch (SQLException e) {
			Logger2.error(40000, this, unnamed.L.m("") + e.getMessage());
			showError();
			return true;			
		}
		
		try {
			handleConnection(c);
		} catch (Throwable t) {
			Logger2.error(40000, this, unnamed.L.m("") + t.getMessage() );
		} finally {
			ConnectionPool.getInstance().discard(c);
		}
		
		return true;	
	}
	
}

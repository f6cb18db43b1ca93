package com.velronia.db;

import java.sql.Connection;

/**
 * A {@link DbBase} that works only on a connection handed to it. The methods
 * that would manage a connection or a result themselves are not supported.
 */
public class StubDbOperations extends DbBase {

	//---------------------------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------------------------
	public StubDbOperations() {
		super();
	}

	/**
	 * Uses the supplied connection.
	 * @param conn
	 */
	public StubDbOperations(Connection conn) {
		super(conn);
	}

	@Override
	public void connect() throws Exception {
		throw new UnsupportedOperationException(unnamed.L.m(""));
	}

	@Override
	public boolean fetchNext() throws Exception {
		throw new UnsupportedOperationException(unnamed.L.m(""));
	}

	@Override
	public boolean hasNext() throws Exception {
		throw new UnsupportedOperationException(unnamed.L.m(""));
	}

	@Override
	public void clearResults() {
		throw new UnsupportedOperationException(unnamed.L.m(""));
	}

}

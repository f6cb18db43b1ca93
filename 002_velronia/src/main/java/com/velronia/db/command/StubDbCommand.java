/*
 * Concrete AbstractDbCommand whose execute, reset, close and fetchRow all throw
 * UnsupportedOperationException, so only the inherited helpers and state can be used; both
 * constructors defer to the base ones.
 */
package com.velronia.db.command;

import java.sql.Connection;

public class StubDbCommand extends AbstractDbCommand {

	@Override
	public boolean execute() throws Exception {
		throw new UnsupportedOperationException(unnamed.A.j(""));
	}

	@Override
	public void reset() throws Exception {
		throw new UnsupportedOperationException(unnamed.A.j(""));
	}

	@Override
	public void close() {
		throw new UnsupportedOperationException(unnamed.A.j(""));
	}

	public StubDbCommand() {
		super();
	}

	public StubDbCommand(Connection conn) {
		super(conn);
	}

	@Override
	public boolean fetchRow() throws Exception {
		throw new UnsupportedOperationException(unnamed.A.j(""));
	}
}

/*
 * connect and disconnect swap the inherited connection and closed flag together; enabled is an
 * in-memory flag that nothing here persists.
 */
package com.velronia.sradef.db;

import java.sql.Connection;

public class EditorSettings extends SqlRecord
{
	public static final String EDITOR_TYPE = "FormattedEditor";
	protected boolean enabled;
	public EditorSettings(Connection conn)
	{
		super(conn);
	}
	public EditorSettings()
	{
	}
	public void disconnect()
	{
		connection = null;
		closed = true;
	}
	public boolean isEnabled()
	{
		return enabled;
	}
	public void connect(Connection conn)
	{
		connection = conn;
		closed = false;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}

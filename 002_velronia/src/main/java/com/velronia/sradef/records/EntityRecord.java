/*
 * Builds an ItemList bound to the given connection and adds nothing else.
 */
package com.velronia.sradef.records;

import java.sql.Connection;

public class EntityRecord extends ItemList
{

	public EntityRecord(Connection connection)
	{
		super(connection);
	}
}

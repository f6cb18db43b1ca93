package com.velronia.sradef.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DbRecordTest {

	/** insert() binds the record's own id, also on a new record that was never loaded. */
	@Test
	public void insertWritesTheSetId() throws Exception {
		final Map<Integer, Object> bound = new HashMap<Integer, Object>();
		final PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (p, m, a) -> {
					if (m.getName().equals("setInt")) bound.put((Integer) a[0], a[1]);
					return m.getName().equals("executeUpdate") ? Integer.valueOf(1) : null;
				});
		Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (p, m, a) -> m.getName().equals("prepareStatement") ? ps : null);

		DbRecord record = new DbRecord(conn);
		record.setSize(Integer.valueOf(7));
		assertTrue(record.insert());
		assertEquals(Integer.valueOf(7), bound.get(5));
	}
}

package com.velronia.db.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.sql.Connection;

import org.junit.After;
import org.junit.Test;

public class ConsoleAppTest {

	/** The class a user names at the first prompt. */
	public static class Items extends ConsoleApp {
		static Connection connected;

		public int count() {
			return 0;
		}

		public int loadItems(String where) {
			return 0;
		}

		public void setConnection(Connection conn) {
			connected = conn;
			super.setConnection(conn);
		}
	}

	@org.junit.BeforeClass
	public static void derbyLogInTempFolder() throws Exception {
		System.setProperty("derby.stream.error.file", java.io.File.createTempFile("derby", ".log").getPath());
	}

	private final InputStream in = System.in;

	@After
	public void restore() {
		System.setIn(in);
	}

	@Test
	public void appConnectsTheNamedClassToTheDatabase() throws Exception {
		System.setIn(com.velronia.db.ConsoleNavigatorTest.typed(Items.class.getName(), "org.apache.derby.jdbc.EmbeddedDriver",
				"jdbc:derby:memory:console;create=true", "app", "app", "q"));
		ConsoleApp.main(new String[0]);
		assertNotNull(Items.connected);
		assertEquals("jdbc:derby:memory:console", Items.connected.getMetaData().getURL());
		Items.connected.close();
	}
}

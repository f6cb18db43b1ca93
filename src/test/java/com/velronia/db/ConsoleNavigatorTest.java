package com.velronia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.After;
import org.junit.Test;

public class ConsoleNavigatorTest {

	/** The class a user names at the first prompt. */
	public static class Rows extends ConsoleNavigator {
		static Connection connected;

		public int loadRows(String sql) {
			return 0;
		}

		public int countRows() {
			return 0;
		}

		public void setConnection(Connection conn) {
			connected = conn;
			super.setConnection(conn);
		}
	}

	/** Console input that hands out one line a read, as a person types. */
	public static InputStream typed(final String... lines) {
		return new InputStream() {
			private int line;
			private byte[] pending = new byte[0];
			private int pos;

			public int read() {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0];
			}

			public int read(byte[] b, int off, int len) {
				if (pos == pending.length) {
					if (line == lines.length) {
						return -1;
					}
					pending = (lines[line++] + "\n").getBytes();
					pos = 0;
				}
				int n = Math.min(len, pending.length - pos);
				System.arraycopy(pending, pos, b, off, n);
				pos += n;
				return n;
			}
		};
	}

	@org.junit.BeforeClass
	public static void derbyLogInTempFolder() throws Exception {
		System.setProperty("derby.stream.error.file", java.io.File.createTempFile("derby", ".log").getPath());
	}

	private final InputStream in = System.in;
	private final PrintStream err = System.err;

	@After
	public void restore() {
		System.setIn(in);
		System.setErr(err);
		Rows.connected = null;
	}

	@Test
	public void navigatorConnectsTheNamedClassToTheDatabase() throws Exception {
		System.setIn(typed(Rows.class.getName(), "org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:navigator;create=true",
				"app", "app", "q"));
		ConsoleNavigator.main(new String[0]);
		assertNotNull(Rows.connected);
		assertEquals("jdbc:derby:memory:navigator", Rows.connected.getMetaData().getURL());
		Rows.connected.close();
	}

	@Test
	public void unknownDriverIsReportedAndNothingConnects() {
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured));
		System.setIn(typed(Rows.class.getName(), "org.example.NoDriver"));
		ConsoleNavigator.main(new String[0]);
		assertEquals("org.example.NoDriver", captured.toString().trim());
		assertNull(Rows.connected);
	}
}

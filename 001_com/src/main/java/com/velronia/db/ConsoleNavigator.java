package com.velronia.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds a list of rows together with a current position in it. A few important
 * characteristics are:
 * <ul>
 * <li>The rows are kept in a Vector. {@see #rows}</li>
 * <li>The current row is kept in {@see #position}</li>
 * <li>Methods like, {@link #moveNext()}, {@link #moveToFirst()} and
 * {@link #moveToLast()} can be used to alter the current row.</li>
 * </ul>
 * It can also be started from the console to browse the rows of a subclass.
 */
public abstract class ConsoleNavigator {
	protected Vector rows;
	protected int position;
	protected Connection connection;
	protected final boolean active = true;

	/**
	 * Constructs the object without a connection.
	 */
	public ConsoleNavigator () {
		connection = null;
	}

	/**
	 * Constructs the object and assigns the connection.
	 * @param conn
	 */
	public ConsoleNavigator (Connection conn) {
		connection = conn;
	}

	/**
	 * Loads the data based on the SQL.
	 *
	 * @param sql
	 * @return the number of rows loaded
	 * @throws Exception
	 */
	public abstract int loadRows(String sql) throws Exception;

	/**
	 * Counts the number of rows that belong to this set.
	 *
	 * @return the number of rows
	 */
	public abstract int countRows() throws Exception;

	/**
	 * Sets the current row to the supplied 1-based row number. Only the upper
	 * bound is checked.
	 *
	 * @param position the position of the row to be read.
	 * @return true if the supplied position is not past the last row; false
	 *         otherwise.
	 */
	public boolean moveTo(int position) {
		if (position <= rows.size()) {
			this.position = position - 1;
			return true;
		}
		return false;
	}

	/**
	 * Sets the value of the connection.
	 *
	 * @param conn
	 */
	public void setConnection(Connection conn) {
		this.connection = conn;
	}

	/**
	 * Moves the current position to the first row. The {@link #position} is
	 * set to zero.
	 *
	 */
	public void moveToFirst() throws Exception {
		if (rows == null)
			throw new Exception(unnamed.L.m(""));

		position = 0;
	}

	/**
	 * Moves the current position to the last row.
	 *
	 * @throws Exception
	 * @see #moveNext()
	 * @see #movePrevious()
	 * @see #moveToFirst()
	 */
	public void moveToLast () throws Exception {
		if (rows == null)
			throw new Exception(unnamed.L.m(""));

		position = rows.size() -1;
	}

	/**
	 * Moves the current position to the next row. Throws an exception if no
	 * rows have been loaded.
	 *
	 * @return true if repositioning of the pointer was successful; false if the
	 *         the pointer is at the last row.
	 * @throws Exception
	 */
	public boolean moveNext () throws Exception {
		if (rows == null)
			throw new Exception(unnamed.L.m(""));

		if (position < rows.size() -1 ) {
			position ++;
			return true;
		}
		return false;
	}

	/**
	 * Moves the current position to the previous row. Throws an exception if no
	 * rows have been loaded.
	 *
	 * @return true if repositioning of the pointer was successful; false if the
	 *         the pointer is at the first row.
	 * @throws Exception
	 */
	public boolean movePrevious () throws Exception {
		if (rows == null)
			throw new Exception(unnamed.L.m(""));

		if (position > 0 ) {
			position --;
			return true;
		}
		return false;
	}

	/**
	 * Returns the current row.
	 *
	 * @return an object of the {@link DbBase},
	 * @throws SQLException
	 * @throws Exception if no rows have been loaded.
	 */
	public DbBase getCurrentRow() throws SQLException, Exception {
		if (rows == null)
			throw new Exception(unnamed.L.m(""));

		return (DbBase) rows.elementAt( position);
	}

	/**
	 * Returns the number of loaded rows.
	 * @return the size of {@link #rows}
	 * @throws Exception if no rows have been loaded.
	 */
	public int getRowCount() throws Exception {
		if (rows == null)
			throw new Exception(unnamed.L.m(""));

		return rows.size();
	}

	/**
	 * Puts this class in interactive mode where it is able to traverse
	 * a set of records.
	 *
	 * @return false if the first answer matched the exit value; true otherwise
	 */
	private boolean runInteractive() {
		String command;

		System.out.println("\n");
		System.out.println(unnamed.L.m(""));
		System.out.println("");
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		if ((command = prompt(unnamed.L.m(""), unnamed.L.m(""))).equalsIgnoreCase(unnamed.L.m(""))) {
			return false;
		}

		if (command.equalsIgnoreCase("")) {

			try {
				int count = countRows();
				System.out.println(unnamed.L.m("") + count + unnamed.L.m(""));

				while (processCommand()) {}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	private boolean processCommand() throws SQLException, Exception {

		String command;

		System.out.println("\n");
		System.out.println(unnamed.L.m(""));
		System.out.println("");
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));

		if ((command = prompt(unnamed.L.m(""), unnamed.L.m(""))).equalsIgnoreCase(unnamed.L.m(""))) {
			return false;
		}

		if (command.equalsIgnoreCase("")) {
			if (!moveNext()) {
				System.out.println(unnamed.L.m(""));
				return true;
			}
		} else if (command.equalsIgnoreCase(unnamed.L.m(""))) {
			if (!movePrevious()) {
				System.out.println(unnamed.L.m(""));
				return true;
			}
		} else if (command.equalsIgnoreCase(unnamed.L.m(""))) {
			moveToFirst();
		} else if (command.equalsIgnoreCase(unnamed.L.m(""))) {
			moveToLast();
		} else if (command.equalsIgnoreCase(unnamed.L.m(""))) {
			System.out.println(unnamed.L.m("") + getRowCount());
			return true;
		}

		getCurrentRow().clearResults();
		return true;

	}

	/**
	 * This method is used to collect all the information from the user when
	 * running this program in stand alone mode. An empty answer gives the
	 * default value.
	 * @see #main(String[])
	 */
	private static String prompt(String prompt, String defaultValue) {
        String str = null;

        if (defaultValue.length() > 0)
            System.out.print(prompt + unnamed.L.m("") + defaultValue + unnamed.L.m(""));
        else
            System.out.print(prompt + unnamed.L.m(""));

        str = readLine2().trim();

        if (str.length() == 0) {
            str = defaultValue;
        }

        return str;
    }

    /**
     * Reads one line from the console.
     *
     * @return the line read, or an empty string at the end of input
     * @see #prompt(String, String)
     */
    private static String readLine2() {
        BufferedReader buffer = null;
        String str = null;

        try {
            if ((str = (buffer = new BufferedReader(new InputStreamReader(System.in))).readLine()) == null) {
                str = "";
            }

        } catch (IOException e) {
            System.err.println(e.getMessage());
        }

        return str;
    }

	public static void main(String[] args) {
		String className, driverName, url, user, password;
		className = prompt( unnamed.L.m(""), unnamed.L.m(""));

		ConsoleNavigator its = null;
		try {
			its = (ConsoleNavigator) Class.forName(className).newInstance();

			driverName = prompt( unnamed.L.m(""), unnamed.L.m(""));
			Class.forName(driverName);

			url = prompt( unnamed.L.m(""), unnamed.L.m(""));
			user = prompt( unnamed.L.m(""), unnamed.L.m(""));
			password = prompt( unnamed.L.m(""), "");

			Connection connection = null;
			connection = DriverManager.getConnection(url, user, password);
			its.setConnection(connection);
			its.runInteractive();

		} catch (ClassNotFoundException e) {
			System.err.println(e.getMessage());
		} catch (IllegalAccessException e) {
			System.err.println(e.getMessage());
		} catch (InstantiationException e) {
			System.err.println(unnamed.L.m("") + e.getMessage());
		} catch (SQLException e) {
			System.err.println(unnamed.L.m("") + e.getMessage());
		}
	}
}
